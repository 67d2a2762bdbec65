/*
 * Stand-in for the Sina Weibo Android SDK's StatusesAPI: posting a status (with or without a
 * picture) answers the created status on a background thread; nothing leaves the device.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

public class StatusesAPI {
	private static final AtomicLong IDS = new AtomicLong(3500000000L);
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/**
	 * lat and lon are ignored here, unlike the SDK, which sends them with the status.
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		post(content, file, listener);
	}

	private void post(final String content, final String file, final RequestListener listener) {
		new Thread(() -> {
			if (token == null || !token.isSessionValid()) {
				listener.onError(new WeiboException("invalid_access_token"));
				return;
			}
			try {
				JSONObject status = new JSONObject().put("id", IDS.incrementAndGet()).put("text", content);
				// original_pic holds the local path, not the picture URL the service returns.
				if (file != null)
					status.put("original_pic", file);
				listener.onComplete(status.toString());
			} catch (Exception e) {
				listener.onError(new WeiboException(e.toString()));
			}
		}).start();
	}
}
