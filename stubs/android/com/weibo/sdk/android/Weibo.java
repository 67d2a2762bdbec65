/*
 * Stand-in for the Sina Weibo Android SDK's Weibo: holds the app key and redirect URL that the
 * sign-in uses. No real service is ever reached.
 */
package com.weibo.sdk.android;

public class Weibo {
	public final String appKey;
	public final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	/**
	 * Each call makes a new instance here, unlike the SDK, which keeps one shared instance.
	 */
	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo(appKey, redirectUrl);
	}
}
