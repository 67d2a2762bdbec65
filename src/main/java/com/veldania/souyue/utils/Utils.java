package com.veldania.souyue.utils;

/**
 * Device and system helpers.
 */
public class Utils {

	/** Whether some activity handles the intent. */
	public static boolean isIntentSafe(android.content.Context context, android.content.Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/** The file path of a content:// (MediaStore) or file:// image Uri, or null. */
	public static String getPicPathFromUri(android.net.Uri uri, android.content.Context context) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		android.database.Cursor c = context.getContentResolver().query(uri,
				new String[] { android.provider.MediaStore.Images.Media.DATA }, null, null, null);
		if (c == null)
			return null;
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Whether external storage (the SD card) is mounted. */
	public static boolean isSDCardExist() {
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}
}
