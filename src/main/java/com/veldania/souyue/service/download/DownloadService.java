/*
 * Fetches one URL per start command on its own worker thread and writes into a ".part" file that
 * gets the final name only once the body is fully written. When the download ends, the worker
 * posts to the main-thread handler, which shows a result toast and stops only that command's start
 * id. Start commands are independent, so several downloads can run at once.
 */
package com.veldania.souyue.service.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.veldania.souyue.R;
import com.veldania.souyue.utils.LogDebugUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at extra "url" (an ad's download, extra "event" names the ad's event) into
 * the app's storage, off the main thread, and says when it is done.
 */
public class DownloadService extends Service {
	/**
	 * Bound to the main looper so the worker thread can show toasts and call stopSelf on the UI
	 * thread.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A missing intent or an empty URL ends this start at once, without starting a thread.
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		LogDebugUtil.v("DownloadService", "event " + intent.getStringExtra("event") + ": " + url);
		Toast.makeText(this, R.string.download_start, Toast.LENGTH_SHORT).show();
		new Thread(() -> {
			File file = download(url);
			main.post(() -> {
				Toast.makeText(this, file != null ? getString(R.string.download_done, file.getName())
						: getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
				// stopSelf with an id stops the service only if that id is the latest start, so an
				// earlier download that finishes does not end a later one still running.
				stopSelf(startId);
			});
		}).start();
		return START_NOT_STICKY;
	}

	/** The downloaded file, or null when it failed. */
	private File download(String url) {
		// External app storage is used first; when it is unavailable (null), a "download" folder
		// under the internal files dir is used.
		File dir = getExternalFilesDir("download");
		if (dir == null)
			dir = new File(getFilesDir(), "download");
		String name = Uri.parse(url).getLastPathSegment();
		File file = new File(dir, TextUtils.isEmpty(name) ? "download" : name);
		File part = new File(dir, file.getName() + ".part");
		try {
			dir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			// Writing into the .part file keeps a half-written download from ever carrying the
			// final name, and any exception deletes it.
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				in.transferTo(out);
			}
			// A failed rename also counts as a failed download and yields null.
			return part.renameTo(file) ? file : null;
		} catch (Exception e) {
			part.delete();
			return null;
		}
	}
}
