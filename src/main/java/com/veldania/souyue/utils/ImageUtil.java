/*
 * Holds two independent helpers: one reads an image file's EXIF rotation, the other maps a string
 * key to one of four colour resources.
 */
package com.veldania.souyue.utils;

import android.media.ExifInterface;

import com.veldania.souyue.R;

import java.io.IOException;

/**
 * Image helpers.
 */
public class ImageUtil {

	/** The rotation (0, 90, 180, 270) that the photo's EXIF orientation asks for. */
	public static int readPictureDegree(String path) {
		try {
			// A missing tag reads as normal. Mirrored and transposed orientations also end at 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			// An unreadable file also gives 0.
			e.printStackTrace();
		}
		return 0;
	}

	private static final int[] KEY_COLORS = { R.color.key_color_0, R.color.key_color_1, R.color.key_color_2,
			R.color.key_color_3 };

	/** A colour resource picked by the key, the same for the same key. */
	public static int getColorByKey(String key) {
		// Masking off the sign bit keeps a negative hashCode from giving a negative index. For
		// example, hash -5 becomes 2147483643, and 2147483643 % 4 = 3. A null key hashes as 0,
		// which gives the first colour.
		return KEY_COLORS[((key == null ? 0 : key.hashCode()) & 0x7fffffff) % KEY_COLORS.length];
	}
}
