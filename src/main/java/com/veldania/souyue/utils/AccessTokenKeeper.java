/*
 * Saves, loads and erases a Weibo OAuth token in a private preferences file kept apart from the
 * app's main one. keepAccessToken and readAccessToken use the same three keys, so a read returns
 * what the last keep wrote.
 */
package com.veldania.souyue.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Keeps the Sina Weibo token (token, expiry time, uid) in its own preferences file.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		// commit writes synchronously, so a read straight afterwards sees these values.
		prefs(context).edit().putString("token", token.getToken())
				.putLong("expiresTime", token.getExpiresTime()).putString("uid", token.getUid()).commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = prefs(context);
		// Never returns null. With nothing stored, the token is built from an empty token string,
		// expiry 0 and an empty uid.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString("token", ""));
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		token.setUid(pref.getString("uid", ""));
		return token;
	}

	public static void clear(Context context) {
		// Empties the whole file, not only the three keys.
		prefs(context).edit().clear().commit();
	}
}
