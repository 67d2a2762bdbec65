// Stand-in for android-query's AQuery: only id(View), image(...) and getCachedImage. Images are fetched
// with HttpURLConnection on a background thread, kept in a memory cache (and a file cache in the app's
// cache folder when asked), and set on the main thread.
package com.androidquery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.util.AQUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;

public class AQuery {

	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return Math.max(1, value.getByteCount());
		}
	};

	/** The URL each view waits for, so a reused view shows only its latest image. Main thread only. */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private final File cacheDir;
	private View view;

	public AQuery(Activity act) {
		cacheDir = new File(act.getCacheDir(), "aquery");
	}

	public AQuery id(View view) {
		this.view = view;
		return this;
	}

	public AQuery image(String url, boolean memCache, boolean fileCache) {
		return image(url, memCache, fileCache, 0, 0, null, 0);
	}

	/**
	 * Shows the image at url in the current view (if it is an ImageView), or only caches it when there is
	 * none. targetWidth > 0 downsamples; fallbackId > 0 is shown for an empty URL or a failed load; preset is
	 * shown while loading; animId is ignored (no animation).
	 */
	public AQuery image(final String url, final boolean memCache, final boolean fileCache, final int targetWidth,
			final int fallbackId, Bitmap preset, int animId) {
		final ImageView iv = view instanceof ImageView ? (ImageView) view : null;
		if (TextUtils.isEmpty(url)) {
			if (iv != null) {
				PENDING.remove(iv);
				if (fallbackId > 0) {
					iv.setImageResource(fallbackId);
				} else {
					iv.setImageBitmap(null);
				}
			}
			return this;
		}
		Bitmap cached = memCache ? MEMORY.get(url) : null;
		if (cached != null) {
			if (iv != null) {
				PENDING.remove(iv);
				iv.setImageBitmap(cached);
			}
			return this;
		}
		if (iv != null) {
			PENDING.put(iv, url);
			iv.setImageBitmap(preset);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = load(url, fileCache, targetWidth);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bm != null && memCache) {
							MEMORY.put(url, bm);
						}
						if (iv == null || !url.equals(PENDING.get(iv))) {
							return;
						}
						PENDING.remove(iv);
						if (bm != null) {
							iv.setImageBitmap(bm);
						} else if (fallbackId > 0) {
							iv.setImageResource(fallbackId);
						}
					}
				});
			}
		}, "aquery-image");
		t.setDaemon(true);
		t.start();
		return this;
	}

	/** The image for url from the memory cache, else the file cache; null when not cached. */
	public Bitmap getCachedImage(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bm = MEMORY.get(url);
		if (bm == null) {
			File f = cacheFile(url);
			if (f.isFile()) {
				bm = BitmapFactory.decodeFile(f.getPath());
				if (bm != null) {
					MEMORY.put(url, bm);
				}
			}
		}
		return bm;
	}

	private File cacheFile(String url) {
		return new File(cacheDir, AQUtility.getMD5Hex(url));
	}

	private Bitmap load(String url, boolean fileCache, int targetWidth) {
		try {
			byte[] data = null;
			File f = cacheFile(url);
			if (fileCache && f.isFile()) {
				data = Files.readAllBytes(f.toPath());
			}
			if (data == null) {
				data = fetch(url);
				if (data == null) {
					return null;
				}
				if (fileCache) {
					cacheDir.mkdirs();
					OutputStream out = new FileOutputStream(f);
					try {
						out.write(data);
					} finally {
						out.close();
					}
				}
			}
			return decode(data, targetWidth);
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
				return bytes.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static Bitmap decode(byte[] data, int targetWidth) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (targetWidth > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= targetWidth) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
