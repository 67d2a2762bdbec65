/*
 * Shows one past event as a web page with a header. onCreate reads the title, time and push_id
 * extras, sets up the header and WebView, then loads the page URL that HttpHelper builds from
 * push_id. The loading indicator is hidden, and the title and time filled in, only when the
 * WebView reports that the page has finished, so the text appears together with the content.
 */
package com.veldania.souyue.ent.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ui.ProgressBarHelper;

import java.text.SimpleDateFormat;

/**
 * 往期活动详情
 */
public class EntPastEventDetailActivity extends BaseFragmentActivity {

	private TextView headTitle;
	private WebView detailContent;
	private ProgressBarHelper progress;
	private Button btnGoBack;
	private String title;
	private TextView detailTitle;
	private TextView detailTime;
	private String time;
	private long push_id;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ent_past_event_detail);
		title = getIntent().getStringExtra("title");
		time = getIntent().getStringExtra("time");
		// If the extra is missing, push_id is 0 and that value is still used to build the content
		// URL.
		push_id = getIntent().getLongExtra("push_id", 0l);
		initHeadView();
		// initView must run before loading, because the WebViewClient that hides the progress has
		// to be registered before loadUrl is called.
		initView();
		loadPastEventDetail();
	}

	private void initHeadView() {
		headTitle = (TextView) findViewById(R.id.main_head_title);
		headTitle.setText(R.string.ent_past_event_detail);
		headTitle.setVisibility(View.VISIBLE);
		btnGoBack = (Button) findViewById(R.id.btn_goback);
		btnGoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnGoBack.setVisibility(View.VISIBLE);
	}

	private void initView() {
		progress = new ProgressBarHelper(this,
				findViewById(R.id.ll_data_loading));
		progress.showLoading();
		detailTitle = (TextView) findViewById(R.id.tv_event_detail_title);
		detailTime = (TextView) findViewById(R.id.tv_event_detail_time);
		detailContent = (WebView) findViewById(R.id.web_event_content);
		// Pinch zoom with the built-in zoom controls; UTF-8 is the fallback for content that
		// declares no charset.
		detailContent.getSettings().setSupportZoom(true);
		detailContent.getSettings().setBuiltInZoomControls(true);
		detailContent.getSettings().setDefaultTextEncodingName("UTF-8");
		detailContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished is the only place that hides the indicator here, so it stays
				// visible until the page load ends.
				progress.goneLoading();
				detailTitle.setText(title);
				detailTime.setText(time);
			}
		});
	}

	private void loadPastEventDetail() {
		String contentUrl = HttpHelper.getPushDescUrl(push_id);
		detailContent.loadUrl(contentUrl);
	}

	class EntPastEventAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.ent_past_event_list_item, null);
				ViewHolder holder = new ViewHolder();
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			return convertView;
		}
	}

	class ViewHolder {
		TextView title;
		TextView desc;
		TextView time;
	}
}
