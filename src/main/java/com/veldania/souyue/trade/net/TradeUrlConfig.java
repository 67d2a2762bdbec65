/*
 * The app's fixed package id and display name for trade pages.
 */
package com.veldania.souyue.trade.net;

/**
 * The app's identity as handed to trade pages (getAppInfo of the JS bridge).
 */
public class TradeUrlConfig {
	public static final String APP_ID = "com.veldania.souyue";
	public static final String APP_NAME = "搜悦";
}
