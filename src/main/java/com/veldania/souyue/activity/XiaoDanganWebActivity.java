/*
 * Loads an encyclopedia url in a WebView, titled with the keyword extra, while ProgressBarHelper
 * shows the loading and network-error states. clickRefresh starts each load, first from onCreate
 * and later from the helper's refresh click. The WebChromeClient hides the loading view once
 * progress passes 70, and the WebViewClient reports load errors to the helper. Back steps through
 * the WebView's history before it closes the screen.
 */
package com.veldania.souyue.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.ui.ProgressBarHelper;

/**
 * A keyword's encyclopedia entry page (extras "url", "keyword").
 */
public class XiaoDanganWebActivity extends BaseActivity implements ProgressBarHelper.ProgressBarClickListener {
	private WebView webView;
	private ProgressBarHelper pbHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaodangan_web);
		((TextView) findView(R.id.activity_bar_title)).setText(getIntent().getStringExtra("keyword"));
		findView(R.id.goBack).setOnClickListener(v -> finish());
		// Must exist before the WebView clients are set, because they call it on progress and on
		// errors.
		pbHelp = new ProgressBarHelper(this, null);
		pbHelp.setProgressBarClickListener(this);
		webView = (WebView) findView(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this view, so
				// onBackPressed can walk back through it.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				pbHelp.showNetError();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides loading before the page fully finishes: progress 71 hides it and 70 does
				// not, and each later callback above 70 calls goneLoading again.
				if (newProgress > 70)
					pbHelp.goneLoading();
			}
		});
		clickRefresh();
	}

	@Override
	public void clickRefresh() {
		pbHelp.showLoading();
		// Always reloads the intent's url rather than the page now shown, so a refresh after
		// following links returns to the entry.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}
}
