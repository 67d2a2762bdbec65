package com.veldania.souyue.net;

/**
 * Addresses of the app's servers.
 */
public class UrlConfig {
	public static final String HOST = "http://api.example/d3api2";
	public static final String share = HOST + "/share.groovy";
	public static final String shareToFriends = HOST + "/share.friends.groovy";
}
