/*
 * Looks up this package's own versionName; the not-found branch returns an empty string.
 */
package com.veldania.souyue.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version as the manifest gives it.
 */
public class VersionUtils {

	public static String getSouYueVersion(Context context) {
		try {
			// versionName is null when the manifest sets none.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
