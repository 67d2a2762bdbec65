/*
 * Stand-in for the Sina Weibo Android SDK's UsersAPI: answers from the signed-in token on a
 * background thread (the user's name is derived from the uid), never from a real service.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

public class UsersAPI {
	private final Oauth2AccessToken token;

	public UsersAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void showByUid(final String uid, final RequestListener listener) {
		new Thread(() -> {
			// Only the token's own uid gets an answer here; the service also shows other users.
			if (token == null || !token.isSessionValid() || uid == null || !uid.equals(token.getUid())) {
				listener.onError(new WeiboException("invalid_access_token"));
				return;
			}
			try {
				listener.onComplete(new JSONObject().put("id", uid).put("name", "weibo_" + uid).toString());
			} catch (Exception e) {
				listener.onError(new WeiboException(e.toString()));
			}
		}).start();
	}
}
