/*
 * Stand-in for the Tencent Weibo Android SDK's Util: the SDK's persisted values (token, open id,
 * name) in one preferences file.
 */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {
	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("ANDROID_SDK", Context.MODE_PRIVATE);
	}

	public static String getSharePersistent(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void clearSharePersistent(Context context) {
		prefs(context).edit().clear().commit();
	}
}
