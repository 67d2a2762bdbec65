/*
 * Verbose logging that BuildConfig.DEBUG turns into a no-op in release builds.
 */
package com.veldania.souyue.utils;

import android.util.Log;

import com.veldania.souyue.BuildConfig;

/**
 * Logs only in debug builds.
 */
public class LogDebugUtil {

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.v(tag, msg);
	}
}
