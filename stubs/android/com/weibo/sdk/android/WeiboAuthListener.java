/*
 * Stand-in for the Sina Weibo Android SDK's WeiboAuthListener: the outcome of a sign-in.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	/** values: access_token, expires_in, uid. */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
