/*
 * Declares the calls that web pages make into native code. They cover deleted-article state, image
 * lists, keyword navigation, ads and sharing, plus three queries that return strings.
 */
package com.veldania.souyue.activity;

/**
 * The methods that pages shown in the app's web views call through the "JavascriptInterface"
 * object (the reader and the keyword page implement it).
 */
public interface JavascriptInterface {
	/** The page says the article was deleted: its buttons are turned off. */
	void setButtonDisable();

	/** The page's images, space separated. */
	void setImages(String images);

	void gotoSRP(String keyword, String srpId);

	/** An ad (ADInfo JSON) was tapped. */
	void openAd2(String json);

	void gotoShare();

	String getNetworkType();

	String getSouyueInfo();

	void onJSClick(String json);

	String getAppInfo();
}
