/*
 * Stand-in for the Tencent Weibo Android SDK's HttpCallback: the answer of an API call.
 */
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object result);
}
