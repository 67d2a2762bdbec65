/*
 * Stand-in for the Tencent Weibo Android SDK's OnAuthListener: a passed sign-in.
 */
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
	void onAuthPassed(String name, WeiboToken token);
}
