package com.veldania.souyue.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.module.SearchResultItem;

/**
 * A web page: loads the URL of the extra source_url, or of the extra searchResultItem.
 */
public class WebSrcViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		SearchResultItem item = (SearchResultItem) getIntent().getSerializableExtra("searchResultItem");
		webView.loadUrl(item != null ? item.url() : getIntent().getStringExtra("source_url"));
	}
}
