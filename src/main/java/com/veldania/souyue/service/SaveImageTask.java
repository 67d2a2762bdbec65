/*
 * Copies the file named by the first path into the public Pictures folder on a background thread,
 * then reports on the main thread. doInBackground returns the new File or null and sets noSdCard
 * to tell the two null cases apart. onPostExecute picks the toast from that and, on success, asks
 * the media scanner to index the copy. AsyncTask makes the background write of noSdCard visible to
 * onPostExecute.
 */
package com.veldania.souyue.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.veldania.souyue.R;
import com.veldania.souyue.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an image file into the pictures folder off the main thread and says where it went (or
 * that there is no SD card, or that saving failed).
 */
public class SaveImageTask extends AsyncTask<String, Void, File> {

	private final Context context;
	private boolean noSdCard;

	public SaveImageTask(Context context) {
		// Keeps the application context, so the running task holds no Activity and its toasts
		// still show after the starting screen closes.
		this.context = context.getApplicationContext();
	}

	@Override
	protected File doInBackground(String... paths) {
		if (!Utils.isSDCardExist()) {
			noSdCard = true;
			return null;
		}
		// Only paths[0] is used; any further paths are ignored.
		File src = new File(paths[0]);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The copy keeps the source file's name, and FileOutputStream truncates an existing file
		// of that name.
		File dest = new File(dir, src.getName());
		InputStream in = null;
		OutputStream out = null;
		try {
			// mkdirs returns false both on failure and when the folder already exists; a folder
			// that couldn't be made shows up as an exception when the output is opened.
			dir.mkdirs();
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			// Copies 8 KB at a time until read reports the end.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return dest;
		} catch (Exception e) {
			// Any read or write failure, including a missing source file, yields null and the
			// failed-save toast.
			return null;
		} finally {
			// Closing in finally releases both streams on every path; errors while closing are
			// ignored because the result is already decided.
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	protected void onPostExecute(File saved) {
		if (saved == null) {
			Toast.makeText(context, noSdCard ? R.string.sdcard_exist : R.string.save_image_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// Scanning the new file lets gallery apps list it without waiting for a full media rescan.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saved)));
		Toast.makeText(context, context.getString(R.string.save_image_done, saved.getAbsolutePath()), Toast.LENGTH_SHORT).show();
	}
}
