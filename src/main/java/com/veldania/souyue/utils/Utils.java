package com.veldania.souyue.utils;

/**
 * Device and system helpers.
 */
public class Utils {

	/** Whether external storage (the SD card) is mounted. */
	public static boolean isSDCardExist() {
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}
}
