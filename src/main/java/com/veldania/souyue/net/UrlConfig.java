package com.veldania.souyue.net;

/**
 * Addresses of the app's servers.
 */
public class UrlConfig {
	public static final String HOST = "http://api.example/d3api2";
	public static final String commentList = HOST + "/comment/list.groovy";
	public static final String commentAdd = HOST + "/comment/add.groovy";
	public static final String subscribeAdd = HOST + "/subscribe/add.groovy";
	public static final String wendaAnswers = HOST + "/wenda/answers.groovy";
	public static final String selfCreateAdd = HOST + "/selfcreate/add.groovy";
	/** The keyword page's address, as its QR code holds it. */
	public static final String srpShare = HOST + "/srp/share.groovy";
}
