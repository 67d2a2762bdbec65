/*
 * A plain WebView subclass with only the inflation constructor, so layouts can name it; it adds no
 * behaviour.
 */
package com.veldania.souyue.ui.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the reader and the keyword page.
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
