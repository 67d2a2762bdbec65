/*
 * Stand-in for the Renren Connect Android SDK's Renren: the session. It never reaches Renren:
 * authorize() derives a session key and uid from the API key and a counter, keeps them in the
 * context's preferences (as the SDK keeps its session) and tells the listener on the main thread.
 */
package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.renren.api.connect.android.view.RenrenAuthListener;

import java.util.concurrent.atomic.AtomicInteger;

public class Renren {
	private static final String PREFS = "renren_sdk_config";
	private static final AtomicInteger COUNTER = new AtomicInteger();
	private final String apiKey;
	private final SharedPreferences prefs;

	public Renren(String apiKey, String secret, String appId, Context context) {
		this.apiKey = apiKey;
		this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void authorize(Activity activity, String[] permissions, final RenrenAuthListener listener) {
		// No sign-in dialog is shown and the activity and permissions are ignored, so
		// onCancelLogin is never called, unlike the SDK, where the user can cancel.
		int n = COUNTER.incrementAndGet();
		long uid = 200000000L + Math.abs((apiKey + ":" + n + ":" + System.currentTimeMillis()).hashCode() % 100000000);
		String sessionKey = Integer.toHexString((apiKey + uid).hashCode()) + "-" + n;
		prefs.edit().putString("session_key", sessionKey).putLong("uid", uid).commit();
		final Bundle values = new Bundle();
		values.putString("session_key", sessionKey);
		values.putLong("uid", uid);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
	}

	public boolean isSessionKeyValid() {
		return prefs.getString("session_key", null) != null;
	}

	public long getCurrentUid() {
		return prefs.getLong("uid", 0);
	}

	public void logout(Context context) {
		prefs.edit().clear().commit();
	}
}
