/*
 * Keeps named, process-wide memory caches of decoded bitmaps keyed by URL. A static registry hands
 * out one ImageCache per name, so every fetcher that asks for the same name shares entries and a
 * single size budget. Each cache is an LruCache that weighs bitmaps in kilobytes and evicts the
 * least recently used entries once the budget from its first ImageCacheParams is exceeded.
 */
package com.veldania.souyue.ent.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Image cache of one name: decoded bitmaps in memory, shared by every ImageFetcher of the process.
 */
public class ImageCache {

	/**
	 * This map is read and written only inside the synchronized getInstance.
	 */
	private static final Map<String, ImageCache> caches = new HashMap<String, ImageCache>();

	private final LruCache<String, Bitmap> memCache;

	private ImageCache(ImageCacheParams params) {
		memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The weight is in kilobytes to match memCacheSize. For example, a 160×160
				// ARGB_8888 bitmap of 102400 bytes weighs 100. The floor of 1 keeps tiny bitmaps
				// from weighing nothing.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/** The cache of the params' name, made from these params the first time. */
	public static synchronized ImageCache getInstance(ImageCacheParams params) {
		// Only the first params for a name take effect. Later calls with the same name get the
		// existing cache, and their size is ignored.
		ImageCache cache = caches.get(params.name);
		if (cache == null)
			caches.put(params.name, cache = new ImageCache(params));
		return cache;
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return memCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		memCache.put(url, bitmap);
	}

	/** A cache's name and the share of the heap (in kilobytes) its memory may take. */
	public static class ImageCacheParams {
		final String name;
		int memCacheSize;

		public ImageCacheParams(Context context, String uniqueName) {
			name = uniqueName;
			setMemCacheSizePercent(0.1f);
		}

		public void setMemCacheSizePercent(float percent) {
			// The budget is in kilobytes. For example, with a maxMemory of 67108864 bytes and 0.1,
			// the result is 6710886.4 / 1024 = 6553.6, which rounds to 6554.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
