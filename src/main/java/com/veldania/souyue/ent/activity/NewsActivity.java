/*
 * Shows one mall news item. The screen is its own listener for HttpHelper.getNews, and a
 * successful reply sets the title and loads the item's description page into the web view by URL.
 * A failure shows a network error, and tapping it repeats the request.
 */
package com.veldania.souyue.ent.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.ObjectHttpListener;
import com.veldania.souyue.ent.model.News;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.ui.ProgressBarHelper;

import java.util.List;

/**
 * One news item of the mall (extra news_id): its title from HttpHelper.getNews and its
 * description page.
 */
public class NewsActivity extends BaseFragmentActivity implements ObjectHttpListener<News> {

	private long news_id;
	private TextView title;
	private WebView web;
	private ProgressBarHelper progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ent_news_detail);
		// Defaults to 0 when the extra is missing.
		news_id = getIntent().getLongExtra("news_id", 0);
		UIHelper.titleBar(this, R.string.ent_news_detail);
		title = (TextView) findViewById(R.id.news_detail_title);
		web = (WebView) findViewById(R.id.news_detail_web);
		// Makes pages without a declared charset decode as UTF-8.
		web.getSettings().setDefaultTextEncodingName("UTF-8");
		progress = new ProgressBarHelper(this, null);
		progress.setProgressBarClickListener(() -> HttpHelper.getNews(news_id, NewsActivity.this));
		progress.showLoading();
		HttpHelper.getNews(news_id, this);
	}

	@Override
	public void onSuccess(News news) {
		progress.goneLoading();
		title.setText(news.getTitle());
		// The body comes from a separate description URL built from news_id, not from the News
		// object.
		web.loadUrl(HttpHelper.getNewsDescUrl(news_id));
	}

	@Override
	public void onSuccess(List<News> response) {
	}

	@Override
	public void onFailure(Throwable error, String content) {
		progress.showNetError();
	}
}
