/*
 * Stand-in for the Tencent Weibo Android SDK's WeiboAPI: posting a weibo (with or without a
 * picture) answers {"ret":0,"data":{"id":...}} on the main thread, or ret 3 for an empty token;
 * nothing leaves the device.
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.concurrent.atomic.AtomicLong;

public class WeiboAPI {
	private static final AtomicLong IDS = new AtomicLong(100000);
	private final String accessToken;

	public WeiboAPI(String accessToken) {
		this.accessToken = accessToken;
	}

	public void addWeibo(Context context, String content, HttpCallback callback) {
		post(callback);
	}

	public void addPic(Context context, String content, String picPath, HttpCallback callback) {
		post(callback);
	}

	/**
	 * content and picPath never reach this method, unlike the SDK, which sends them with the post.
	 */
	private void post(final HttpCallback callback) {
		final String result = TextUtils.isEmpty(accessToken) ? "{\"ret\":3,\"msg\":\"access token invalid\"}"
				: "{\"ret\":0,\"data\":{\"id\":\"" + IDS.incrementAndGet() + "\"}}";
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
	}
}
