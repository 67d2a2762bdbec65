/*
 * Stand-in server routes of the main API host (net.UrlConfig.HOST): users and my info.
 */
package com.veldania.souyue.server;

class MainApi {
	static final String HOST = "api.example/d3api2";

	static void register(StubServer s) {
	}
}
