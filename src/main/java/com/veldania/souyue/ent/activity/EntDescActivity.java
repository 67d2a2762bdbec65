/*
 * Shows the enterprise description page from HttpHelper.getEntDesUrl() in a zoomable WebView, with
 * a loading indicator that goes away once the page finishes and a refresh action that loads the
 * same URL again.
 */
package com.veldania.souyue.ent.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ui.ProgressBarHelper;

public class EntDescActivity extends BaseActivity{
	
	private WebView descWebView;
	private Button backBtn;
	private ProgressBarHelper progress;
	
	private long mall_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ent_desc);
		
		mall_id = getIntent().getLongExtra("mall_id", 0);
		
		initHeadView();
		initView();
		
		// progress is assigned after initView has already started loading; this works because
		// onPageFinished runs later on the main thread, after onCreate has returned.
		progress = new ProgressBarHelper(this, null);
		progress.setProgressBarClickListener(new ProgressBarHelper.ProgressBarClickListener() {
			
			@Override
			public void clickRefresh() {
				loadUrl();
			}
		});
		progress.showLoading();
	}
	
	private void initHeadView() {
		TextView title = (TextView) findViewById(R.id.main_head_title);
		backBtn = (Button) findViewById(R.id.btn_goback);
		backBtn.setVisibility(View.VISIBLE);
		title.setText(R.string.company_desc);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView() {
		descWebView = (WebView)findViewById(R.id.web_company_desc);
		descWebView.getSettings().setSupportZoom(true);
		descWebView.getSettings().setBuiltInZoomControls(true);
		descWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The WebView is made visible only when a page has finished, and that same callback hides
		// the loading indicator.
		descWebView.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
				progress.goneLoading();
				descWebView.setVisibility(View.VISIBLE);
			};
		});
		
		loadUrl();
	}

	private void loadUrl() {
		descWebView.loadUrl(HttpHelper.getEntDesUrl());
	}
	
	
}
