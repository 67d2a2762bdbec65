package com.veldania.souyue.ent.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Image cache of one name: decoded bitmaps in memory (LruCache) and the downloaded files in a
 * folder of that name under the app's cache dir, each named by the MD5 of its URL. One cache per
 * folder is shared by every ImageFetcher of the process.
 */
public class ImageCache {

	private static final Map<String, ImageCache> caches = new HashMap<String, ImageCache>();

	private final LruCache<String, Bitmap> memCache;
	private final File diskCacheDir;
	private final long diskCacheSize;

	private ImageCache(ImageCacheParams params) {
		memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				int kb = bitmap.getByteCount() / 1024;
				return kb == 0 ? 1 : kb;
			}
		};
		diskCacheDir = params.diskCacheDir;
		diskCacheSize = params.diskCacheSize;
		diskCacheDir.mkdirs();
	}

	/** The cache for the params' folder, made from these params the first time. */
	public static synchronized ImageCache getInstance(ImageCacheParams params) {
		String key = params.diskCacheDir.getAbsolutePath();
		ImageCache cache = caches.get(key);
		if (cache == null) {
			cache = new ImageCache(params);
			caches.put(key, cache);
		}
		return cache;
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return memCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			memCache.put(url, bitmap);
		}
	}

	/** The file that holds (or will hold) the download of this URL. */
	public File getDiskCacheFile(String url) {
		return new File(diskCacheDir, hashKeyForDisk(url));
	}

	/** Stores a download whole: written to a temporary file, then renamed into place. */
	public void addToDiskCache(String url, byte[] data) throws IOException {
		diskCacheDir.mkdirs();
		File file = getDiskCacheFile(url);
		File tmp = new File(diskCacheDir, file.getName() + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(file)) {
			tmp.delete();
		}
	}

	/** Deletes the oldest files until the folder is within its size limit. */
	public synchronized void trimDiskCache() {
		File[] files = diskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && total > diskCacheSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	/** MD5 hex of the URL, the name of its file in the disk cache. */
	public static String hashKeyForDisk(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Settings of an image cache: its folder under the app's cache dir, the share of the heap its
	 * memory cache may take (kilobytes) and the size limit of its folder.
	 */
	public static class ImageCacheParams {
		private static final float DEFAULT_MEM_CACHE_PERCENT = 0.1f;
		private static final long DEFAULT_DISK_CACHE_SIZE = 10 * 1024 * 1024;

		File diskCacheDir;
		int memCacheSize;
		long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
			setMemCacheSizePercent(DEFAULT_MEM_CACHE_PERCENT);
		}

		/** The memory cache may take this share (0 to 1) of the heap limit. */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
