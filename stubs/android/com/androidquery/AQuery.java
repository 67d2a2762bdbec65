// Stand-in for android-query's AQuery: only id(View), image(...) and getCachedImage. Images are fetched
// with HttpURLConnection on a background thread, kept in a memory cache and set on the main thread.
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private View view;

	public AQuery(Activity act) {
	}

	public AQuery id(View view) {
		this.view = view;
		return this;
	}

	public AQuery image(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId,
			Bitmap preset, int animId) {
		// targetWidth, fallbackId, preset and animId are dropped here, while android-query uses
		// them for downsampling, a fallback image, a placeholder and a fade-in.
		return image(url, memCache, fileCache);
	}

	/** Shows the image at url in the current view (if an ImageView), or only caches it when there is none. */
	public AQuery image(String url, boolean memCache, boolean fileCache) {
		ImageView iv = view instanceof ImageView ? (ImageView) view : null;
		// fileCache is ignored: images are never cached on disk, unlike android-query, which keeps
		// a file cache.
		Bitmap cached = TextUtils.isEmpty(url) || !memCache ? null : MEMORY.get(url);
		if (iv != null) {
			PENDING.remove(iv);
			iv.setImageBitmap(cached);
		}
		if (TextUtils.isEmpty(url) || cached != null)
			return this;
		if (iv != null)
			PENDING.put(iv, url);
		Thread t = new Thread(() -> {
			Bitmap bm = load(url);
			MAIN.post(() -> {
				if (bm != null && memCache)
					MEMORY.put(url, bm);
				if (iv == null || !url.equals(PENDING.get(iv)))
					return;
				PENDING.remove(iv);
				if (bm != null)
					iv.setImageBitmap(bm);
			});
		}, "aquery-image");
		t.setDaemon(true);
		t.start();
		return this;
	}

	/** The image for url from the memory cache; null when not cached. */
	public Bitmap getCachedImage(String url) {
		return TextUtils.isEmpty(url) ? null : MEMORY.get(url);
	}

	private static Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			return null;
		}
	}
}
