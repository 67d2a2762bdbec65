/*
 * Singleton sharer for Tencent Weibo. share() sends at once when Util holds an access token.
 * Otherwise it registers an auth listener and starts SSO; on success the listener saves the token,
 * expiry, open id and name, unregisters, tells a BoundListener activity and then sends. send()
 * posts a picture when the content has one and plain text otherwise, then toasts from the reply's
 * "ret" field. clearOAuth2 wipes the kept values, so the next share signs in again.
 */
package com.veldania.souyue.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.veldania.souyue.R;
import com.veldania.souyue.content.ShareContent;
import com.veldania.souyue.module.AccountInfo.BoundListener;

import org.json.JSONObject;

/**
 * Shares to Tencent Weibo through its SDK, signing in (SSO) first when no token is kept; the
 * token, open id and name are kept with Util. A null content only signs in (account binding,
 * which tells a BoundListener caller when done).
 */
public class ShareByTencentWeiboSSO {
	public static final long APP_ID = 801000000L;
	public static final String APP_SECRET = "sy_tweibo_secret";
	private static ShareByTencentWeiboSSO instance;

	public static synchronized ShareByTencentWeiboSSO getInstance() {
		if (instance == null)
			instance = new ShareByTencentWeiboSSO();
		return instance;
	}

	public void share(final Activity activity, final ShareContent content) {
		String token = Util.getSharePersistent(activity, "ACCESS_TOKEN");
		// Only the presence of a token is checked; the kept EXPIRES_IN is not read here.
		if (!TextUtils.isEmpty(token)) {
			if (content != null)
				send(activity, token, content);
			return;
		}
		// The listener must be registered before auth starts, since it is what receives the
		// sign-in result.
		AuthHelper.register(activity, APP_ID, APP_SECRET, new OnAuthListener() {
			public void onAuthPassed(String name, WeiboToken t) {
				Util.saveSharePersistent(activity, "ACCESS_TOKEN", t.accessToken);
				Util.saveSharePersistent(activity, "EXPIRES_IN", String.valueOf(t.expiresIn));
				Util.saveSharePersistent(activity, "OPEN_ID", t.openID);
				Util.saveSharePersistent(activity, "NAME", name);
				// The registration is dropped as soon as auth passes, before any send.
				AuthHelper.unregister(activity);
				if (activity instanceof BoundListener)
					((BoundListener) activity).onBoundSuccess();
				if (content != null)
					send(activity, t.accessToken, content);
			}
		});
		AuthHelper.auth(activity, "");
	}

	public void clearOAuth2(Context context) {
		Util.clearSharePersistent(context);
	}

	private void send(final Activity activity, String token, ShareContent content) {
		HttpCallback callback = new HttpCallback() {
			public void onResult(Object result) {
				int ret = -1;
				try {
					// A "ret" of 0 means success; a reply that is not JSON or lacks "ret" keeps -1
					// and toasts failure. E.g. {"ret":0} gives share_success.
					ret = new JSONObject(String.valueOf(result)).getInt("ret");
				} catch (Exception e) {
				}
				ShareByEmailOrOther.toast(activity, ret == 0 ? R.string.share_success : R.string.share_fail);
			}
		};
		WeiboAPI api = new WeiboAPI(token);
		String text = ShareByEmailOrOther.text(content);
		// With a picture file, its path is uploaded together with the text.
		if (content.getDimenImg() != null)
			api.addPic(activity, text, content.getDimenImg().getAbsolutePath(), callback);
		else
			api.addWeibo(activity, text, callback);
	}
}
