/*
 * Checks the running platform level for the image code.
 */
package com.veldania.souyue.ent.bitmap;

import android.os.Build;

/**
 * Platform version checks for the image code.
 */
public class Utils {

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
