package com.veldania.souyue.utils;

/**
 * Image helpers.
 */
public class ImageUtil {

	/** The rotation (0, 90, 180, 270) that the photo's EXIF orientation asks for. */
	public static int readPictureDegree(String path) {
		try {
			int o = new android.media.ExifInterface(path).getAttributeInt(
					android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);
			switch (o) {
			case android.media.ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case android.media.ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case android.media.ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static final int[] KEY_COLORS = { com.veldania.souyue.R.color.key_color_0, com.veldania.souyue.R.color.key_color_1,
			com.veldania.souyue.R.color.key_color_2, com.veldania.souyue.R.color.key_color_3 };

	/** A colour resource picked by the key, the same for the same key. */
	public static int getColorByKey(String key) {
		int hash = key == null ? 0 : key.hashCode();
		return KEY_COLORS[(hash & 0x7fffffff) % KEY_COLORS.length];
	}
}
