/*
 * Stand-in for the Tencent Weibo Android SDK's AuthHelper (single sign-on). It never reaches the
 * Tencent Weibo client: auth() derives a token and open id from the app id and a counter and
 * passes them, with a name derived from the open id, to the registered listener on the main thread.
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public class AuthHelper {
	private static final AtomicInteger COUNTER = new AtomicInteger();
	private static long appId;
	private static OnAuthListener listener;

	public static void register(Context context, long appid, String appSecret, OnAuthListener l) {
		appId = appid;
		listener = l;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	public static boolean auth(Context context, String extra) {
		final OnAuthListener l = listener;
		if (l == null)
			return false;
		int n = COUNTER.incrementAndGet();
		final WeiboToken token = new WeiboToken();
		token.openID = Integer.toHexString((appId + ":" + n + ":" + System.currentTimeMillis()).hashCode()).toUpperCase();
		token.accessToken = Integer.toHexString((appId + token.openID).hashCode()) + n;
		token.expiresIn = 604800;
		new Handler(Looper.getMainLooper()).post(() -> l.onAuthPassed("tweibo_" + token.openID, token));
		return true;
	}
}
