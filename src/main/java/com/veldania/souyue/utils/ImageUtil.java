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
}
