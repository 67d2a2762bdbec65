/*
 * Unrelated static helpers over Android system services: intent resolution, image Uri to file
 * path, web view zoom controls and external storage state.
 */
package com.veldania.souyue.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

/**
 * Device and system helpers.
 */
public class Utils {

	/** Whether some activity handles the intent. */
	public static boolean isIntentSafe(Context context, Intent intent) {
		// An empty result means startActivity would throw ActivityNotFoundException for this
		// intent.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/** The file path of a content:// (MediaStore) or file:// image Uri, or null. */
	public static String getPicPathFromUri(Uri uri, Context context) {
		// A file Uri carries its path itself. Any other Uri is looked up in the content resolver's
		// DATA column.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		// try-with-resources closes the cursor. A null cursor is allowed there and is checked on
		// the next line.
		try (Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null)) {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** Hides the zoom buttons of a web view (pinch zoom stays). */
	public static void hideBuiltInZoomControls(WebView webView) {
		webView.getSettings().setDisplayZoomControls(false);
	}

	public static boolean isSDCardExist() {
		// True only when storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
