/*
 * Stand-in for the Sina Weibo Android SDK's SsoHandler (single sign-on). It never reaches the
 * Weibo client or service: authorize() derives a token and uid from the app key and a counter and
 * hands them to the listener on the main thread, as the real sign-in does when it returns.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.concurrent.atomic.AtomicInteger;

public class SsoHandler {
	private static final AtomicInteger COUNTER = new AtomicInteger();
	private final Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.weibo = weibo;
	}

	public void authorize(final WeiboAuthListener listener) {
		int n = COUNTER.incrementAndGet();
		String uid = String.valueOf(Math.abs((weibo.appKey + ":" + n + ":" + System.currentTimeMillis()).hashCode()));
		final Bundle values = new Bundle();
		values.putString("access_token", "2.00" + Integer.toHexString((weibo.appKey + uid).hashCode()) + n);
		values.putString("expires_in", "604800");
		values.putString("uid", uid);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
	}

	/** The stand-in starts no Weibo client, so there is no result to take over. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
