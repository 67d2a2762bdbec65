/*
 * Each fetcher decodes to its own target size. It first tries the shared memory cache, and
 * otherwise shows the loading image at once while a background task downloads, samples down and
 * caches the bitmap. Before setting the result it checks that the view still wants that URL.
 * setPauseWork holds queued tasks back, and setExitTasksEarly drops their results. loadImage must
 * be called on the main thread, and addImageCache must be called first for any non-empty URL.
 */
package com.veldania.souyue.ent.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from http URLs into ImageViews: from the memory cache, else downloaded on a background thread,
 * decoded down to about the given size and set on the main thread (unless the view has since been given another URL).
 */
public class ImageFetcher {

	/**
	 * The two daemon threads are shared by all fetchers. A task that waits while paused occupies
	 * one of them, so other fetchers' loads queue behind it.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "ent-image");
		t.setDaemon(true);
		return t;
	});

	private final int imageSize;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The URL each view was last asked to show; touched on the main thread only. */
	private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();
	private final Object pauseLock = new Object();

	private ImageCache imageCache;
	private int loadingImage;
	private boolean pauseWork = false;
	private volatile boolean exitTasksEarly = false;

	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	/**
	 * The FragmentManager is not used. Only the params pick the cache.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		imageCache = ImageCache.getInstance(cacheParams);
	}

	public void addImageCache(Context context, String cacheName) {
		imageCache = ImageCache.getInstance(new ImageCache.ImageCacheParams(context, cacheName));
	}

	/** The image shown while the real one loads (and if it cannot be had). */
	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void loadImage(String url, ImageView imageView) {
		if (imageView == null)
			return;
		// Recording the URL first, even a null one, lets the main-thread check after a download
		// skip views that have since been asked for something else.
		requested.put(imageView, url);
		Bitmap cached = url == null || url.length() == 0 ? null : imageCache.getBitmapFromMemCache(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// The placeholder is set before any download, so a recycled view does not keep showing its
		// previous picture meanwhile.
		if (loadingImage != 0)
			imageView.setImageResource(loadingImage);
		else
			imageView.setImageDrawable(null);
		if (url == null || url.length() == 0)
			return;
		// The cache is captured now, so the task writes to the cache that was current when the
		// load began.
		ImageCache cache = imageCache;
		executor.execute(() -> {
			waitWhilePaused();
			// exitTasksEarly is checked before the fetch, after the fetch, and again on the main
			// thread. A screen that pauses at any point stops the result from being shown. A
			// bitmap that has already been cached stays cached.
			Bitmap bitmap = exitTasksEarly ? null : fetch(url);
			if (bitmap == null || exitTasksEarly)
				return;
			cache.addBitmapToMemCache(url, bitmap);
			mainHandler.post(() -> {
				// The URL is compared again on the main thread, where requested is written. This
				// drops the result if the view was rebound while it downloaded.
				if (!exitTasksEarly && url.equals(requested.get(imageView)))
					imageView.setImageBitmap(bitmap);
			});
		});
	}

	/** While true, background loads wait (used during a fling). */
	public void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			pauseWork = pause;
			if (!pause)
				pauseLock.notifyAll();
		}
	}

	/** While true, pending loads end without setting their image (the screen is paused). */
	public void setExitTasksEarly(boolean exit) {
		exitTasksEarly = exit;
		// Tasks blocked in waitWhilePaused are woken, so they can see the exit flag and end
		// instead of waiting on.
		setPauseWork(false);
	}

	/** The cache is in memory only: nothing to write. */
	public void flushCache() {
	}

	public void closeCache() {
	}

	private void waitWhilePaused() {
		synchronized (pauseLock) {
			// This is a loop, not a single wait, because a wake-up may come while pausing is still
			// on.
			while (pauseWork && !exitTasksEarly)
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait, and the task then goes on to fetch.
					return;
				}
		}
	}

	private Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200 gives no bitmap, and the view keeps its loading image.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				in.transferTo(out);
			}
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only reads the width and height. The bytes that are not image data
			// leave them at -1, so no sampling happens and the final decode returns null.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// The sample size doubles while both halved sides stay at or above imageSize. For
			// example, with 1000×800 and a size of 160, it goes 1→2→4 and stops, since 1000/8 is
			// 125. The decode then gives 250×200. An imageSize of 0 or less keeps the full size.
			while (imageSize > 0 && options.outWidth / (options.inSampleSize * 2) >= imageSize
					&& options.outHeight / (options.inSampleSize * 2) >= imageSize)
				options.inSampleSize *= 2;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		}
	}
}
