/*
 * Singleton sharer for Renren. share() builds a Renren object for the activity and publishes at
 * once when its session key is valid. Otherwise it authorizes with PERMISSIONS and, on success,
 * tells a BoundListener activity and then publishes. publish() maps the content onto a feed
 * request and reports the async result by toast. A null content turns the call into a sign-in
 * only.
 */
package com.veldania.souyue.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;
import com.renren.api.connect.android.feed.FeedPublishResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.veldania.souyue.R;
import com.veldania.souyue.content.ShareContent;
import com.veldania.souyue.module.AccountInfo.BoundListener;

/**
 * Shares to Renren as a feed through its SDK, signing in first when there is no session; a null
 * content only signs in (account binding, which tells a BoundListener caller when done).
 */
public class ShareByRenren {
	public static final String API_KEY = "sy_renren_api_key";
	public static final String SECRET = "sy_renren_secret";
	public static final String APP_ID = "sy_renren_app_id";
	private static final String[] PERMISSIONS = { "publish_feed", "read_user_status" };
	private static ShareByRenren instance;

	/**
	 * Lazy, synchronized singleton. The instance holds no state of its own, so every call behaves
	 * the same.
	 */
	public static synchronized ShareByRenren getInstance() {
		if (instance == null)
			instance = new ShareByRenren();
		return instance;
	}

	/** The session object of a screen (the session itself is kept by the SDK). */
	public static Renren getRenren(Context context) {
		// Each call builds a new object; this variant and getDefaultRenren differ only in the
		// context they pass.
		return new Renren(API_KEY, SECRET, APP_ID, context);
	}

	/** The session object of the application. */
	public static Renren getDefaultRenren(Context context) {
		return new Renren(API_KEY, SECRET, APP_ID, context.getApplicationContext());
	}

	public void share(final Activity activity, final ShareContent content) {
		final Renren renren = getRenren(activity);
		// With a valid session no sign-in runs, so a null content does nothing and a BoundListener
		// is not told again.
		if (renren.isSessionKeyValid()) {
			if (content != null)
				publish(activity, renren, content);
			return;
		}
		renren.authorize(activity, PERMISSIONS, new RenrenAuthListener() {
			public void onComplete(Bundle values) {
				// The BoundListener hears of success before any publishing, so account binding
				// completes even when content is null.
				if (activity instanceof BoundListener)
					((BoundListener) activity).onBoundSuccess();
				if (content != null)
					publish(activity, renren, content);
			}

			// A cancelled login shows nothing and publishes nothing.
			public void onCancelLogin() {
			}
		});
	}

	private void publish(final Activity activity, Renren renren, ShareContent content) {
		// The feed gets the title, then text() (words plus link), the url, the picture URL and the
		// raw content, in that order.
		FeedPublishRequestParam param = new FeedPublishRequestParam(content.getTitle(),
				ShareByEmailOrOther.text(content), content.getUrl(), content.getPicUrl(), content.getContent());
		new AsyncRenren(renren).publishFeed(param, new AbstractRequestListener<FeedPublishResponseBean>() {
			public void onComplete(FeedPublishResponseBean bean) {
				// Each of the three callbacks ends in exactly one toast, routed through the UI
				// thread.
				ShareByEmailOrOther.toast(activity, R.string.share_success);
			}

			public void onRenrenError(RenrenError renrenError) {
				ShareByEmailOrOther.toast(activity, R.string.share_fail);
			}

			public void onFault(Throwable fault) {
				ShareByEmailOrOther.toast(activity, R.string.share_fail);
			}
		}, true);
	}
}
