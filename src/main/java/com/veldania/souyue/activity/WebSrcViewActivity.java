/*
 * Opens one web page inside a WebView with JavaScript on. The url comes from the intent, and a
 * searchResultItem extra takes precedence over source_url.
 */
package com.veldania.souyue.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.bases.RightSwipeActivity;
import com.veldania.souyue.module.SearchResultItem;

/**
 * Shows a web page in the app: the "source_url" extra, or the url of the "searchResultItem" extra.
 */
public class WebSrcViewActivity extends RightSwipeActivity {
	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_src_view);
		((TextView) findView(R.id.activity_bar_title)).setText(R.string.app_name);
		webView = (WebView) findView(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("source_url");
		SearchResultItem item = (SearchResultItem) getIntent().getSerializableExtra("searchResultItem");
		// When both extras are present, the item's url wins over source_url.
		if (item != null)
			url = item.url();
		// With neither extra the WebView stays blank.
		if (url != null)
			webView.loadUrl(url);
		setCanRightSwipe(true);
	}
}
