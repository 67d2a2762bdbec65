package com.veldania.souyue.ent.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from http URLs into ImageViews: from the memory cache, else on a background thread
 * from the disk cache or a download with HttpURLConnection, decoded down to about the given size,
 * and set on the main thread (unless the view has since been given another URL).
 */
public class ImageFetcher {

	private static final int TIMEOUT = 15 * 1000;

	private static final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ent-image");
			t.setDaemon(true);
			return t;
		}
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

	/** Uses the cache these params describe (shared by name within the process). */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		imageCache = ImageCache.getInstance(cacheParams);
	}

	/** Uses the cache of this name with default sizes. */
	public void addImageCache(Context context, String diskCacheDirectoryName) {
		imageCache = ImageCache.getInstance(new ImageCache.ImageCacheParams(context, diskCacheDirectoryName));
	}

	/** The image shown while the real one loads (and if it cannot be had). */
	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void loadImage(final String url, final ImageView imageView) {
		if (imageView == null) {
			return;
		}
		requested.put(imageView, url);
		if (url == null || url.length() == 0) {
			showLoadingImage(imageView);
			return;
		}
		Bitmap cached = imageCache == null ? null : imageCache.getBitmapFromMemCache(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		showLoadingImage(imageView);
		final ImageCache cache = imageCache;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				waitWhilePaused();
				if (exitTasksEarly) {
					return;
				}
				final Bitmap bitmap = fetch(url, cache);
				if (bitmap == null || exitTasksEarly) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!exitTasksEarly && url.equals(requested.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** While true, background loads wait (used during a fling). */
	public void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			pauseWork = pause;
			if (!pause) {
				pauseLock.notifyAll();
			}
		}
	}

	/** While true, pending loads end without setting their image (the screen is paused). */
	public void setExitTasksEarly(boolean exit) {
		exitTasksEarly = exit;
		setPauseWork(false);
	}

	/** Files are written whole as they arrive; this keeps the cache folder within its limit. */
	public void flushCache() {
		if (imageCache != null) {
			imageCache.trimDiskCache();
		}
	}

	/** Brings the cache folder within its limit; the shared cache stays usable for other screens. */
	public void closeCache() {
		flushCache();
	}

	private void showLoadingImage(ImageView imageView) {
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	private void waitWhilePaused() {
		synchronized (pauseLock) {
			while (pauseWork && !exitTasksEarly) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private Bitmap fetch(String url, ImageCache cache) {
		try {
			byte[] data = null;
			if (cache != null) {
				File file = cache.getDiskCacheFile(url);
				if (file.isFile()) {
					data = readAll(new FileInputStream(file));
				}
			}
			if (data == null) {
				data = download(url);
				if (data == null) {
					return null;
				}
				if (cache != null) {
					cache.addToDiskCache(url, data);
				}
			}
			Bitmap bitmap = decode(data);
			if (bitmap != null && cache != null) {
				cache.addBitmapToMemCache(url, bitmap);
			}
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	private byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		if (imageSize > 0) {
			while (options.outWidth / (sample * 2) >= imageSize
					&& options.outHeight / (sample * 2) >= imageSize) {
				sample *= 2;
			}
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
