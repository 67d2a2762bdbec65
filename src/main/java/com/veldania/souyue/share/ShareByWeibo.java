/*
 * Singleton sharer for Sina Weibo. share() posts at once when the kept Oauth2 token is still
 * valid. Otherwise it starts SSO sign-in and returns the SsoHandler, which the calling activity
 * must feed its onActivityResult for the sign-in to finish. On success, a token is built from the
 * returned bundle and kept, a BoundListener activity is told, and any content is posted. unAuth2
 * clears the kept token.
 */
package com.veldania.souyue.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.veldania.souyue.R;
import com.veldania.souyue.content.ShareContent;
import com.veldania.souyue.module.AccountInfo.BoundListener;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.utils.AccessTokenKeeper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;

/**
 * Shares to Sina Weibo through its SDK, signing in first when no valid token is kept; a null
 * content only signs in (account binding, which tells a BoundListener caller when done).
 */
public class ShareByWeibo {
	public static final String CONSUMER_KEY = "sy_weibo_app_key";
	public static final String REDIRECT_URL = "http://api.example/weibo/callback";
	private static ShareByWeibo instance;

	public static synchronized ShareByWeibo getInstance() {
		if (instance == null)
			instance = new ShareByWeibo();
		return instance;
	}

	/** The sign-in's SsoHandler (for the caller's onActivityResult), or null when the kept token was used. */
	public SsoHandler share(final Activity activity, final ShareContent content) {
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(activity);
		// A kept token that has expired fails isSessionValid and falls through to sign-in.
		if (token.isSessionValid()) {
			if (content != null)
				send(activity, token, content);
			return null;
		}
		SsoHandler handler = new SsoHandler(activity, Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL));
		handler.authorize(new WeiboAuthListener() {
			public void onComplete(Bundle values) {
				// The bundle's access_token and expires_in strings go into the token as received.
				Oauth2AccessToken t = new Oauth2AccessToken(values.getString("access_token"),
						values.getString("expires_in"));
				// The uid is stored on the token, so the kept copy also records the account.
				t.setUid(values.getString("uid"));
				// The token is kept before the listener or send runs, so later shares skip
				// sign-in.
				AccessTokenKeeper.keepAccessToken(activity, t);
				if (activity instanceof BoundListener)
					((BoundListener) activity).onBoundSuccess();
				if (content != null)
					send(activity, t, content);
			}

			public void onWeiboException(WeiboException e) {
				// Only a sign-in error shows a toast; onCancel stays silent.
				SouYueToast.makeText(activity, R.string.auth_fail, Toast.LENGTH_SHORT).show();
			}

			public void onCancel() {
			}
		});
		return handler;
	}

	public void unAuth2(Context context) {
		AccessTokenKeeper.clear(context);
	}

	private void send(final Activity activity, Oauth2AccessToken token, ShareContent content) {
		RequestListener listener = new RequestListener() {
			public void onComplete(String response) {
				ShareByEmailOrOther.toast(activity, R.string.share_success);
			}

			public void onIOException(IOException e) {
				ShareByEmailOrOther.toast(activity, R.string.share_fail);
			}

			public void onError(WeiboException e) {
				ShareByEmailOrOther.toast(activity, R.string.share_fail);
			}
		};
		StatusesAPI api = new StatusesAPI(token);
		String text = ShareByEmailOrOther.text(content);
		// With a picture file, the text and the file's path are uploaded; otherwise a text-only
		// status is posted. The nulls leave the optional arguments unset.
		if (content.getDimenImg() != null)
			api.upload(text, content.getDimenImg().getAbsolutePath(), null, null, listener);
		else
			api.update(text, null, null, listener);
	}
}
