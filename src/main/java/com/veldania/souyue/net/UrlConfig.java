package com.veldania.souyue.net;

/**
 * Addresses of the app's servers.
 */
public class UrlConfig {
	public static final String HOST = "http://api.example/d3api2";
}
