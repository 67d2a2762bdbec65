/*
 * Shows a paged list of past events, fetched one page at a time with HttpHelper.getPastEventList
 * and with this activity as the listener. onCreate builds the views and asks for page 1. Each
 * successful page is appended to events, pno moves on and loading is cleared. When the list is
 * scrolled to the footer, onScroll asks for the next page. The flags loading and hasMore stop
 * overlapping or pointless requests, and tapping a row opens the detail screen with that event's
 * title, formatted time and push_id.
 */
package com.veldania.souyue.ent.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.ObjectHttpListener;
import com.veldania.souyue.ent.model.PastEvent;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.ent.util.ToastUtil;
import com.veldania.souyue.ui.ProgressBarHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 往期活动
 */
@SuppressLint("SimpleDateFormat")
public class EntPastEventActivity extends BaseFragmentActivity implements
		AbsListView.OnScrollListener, ObjectHttpListener<PastEvent> {

	private ListView eventList;
	private TextView headTitle;
	/**
	 * Backing data for the adapter; it only grows, through addAll in onSuccess, so any position at
	 * or past its size is the footer row.
	 */
	private List<PastEvent> events = new ArrayList<PastEvent>();
	private EntPastEventAdapter eventAdapter;
	private View loadMoreView;
	private ProgressBarHelper progress;
	private LinearLayout no_data;
	/**
	 * Set when a request starts and cleared only in the non-empty branch of onSuccess; while it is
	 * true, onScroll starts no new request.
	 */
	private boolean loading = false;
	/**
	 * Cleared once a page with fewer than 10 items arrives; after that the footer is removed and
	 * scrolling loads nothing more.
	 */
	private boolean hasMore = true;
	/**
	 * Page number of the next request; it starts at 1 and rises by one after each page that is
	 * appended, so two full pages of 10 leave it at 3.
	 */
	private int pno = 1;
	/**
	 * Formats audit times as year.month.day with dots, both in the rows and in the time passed to
	 * the detail screen.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
	private Button btnGoBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ent_past_event_list);
		initHeadView();
		initView();
		// The first request goes out only after initView, because the callbacks use progress,
		// eventList and the adapter.
		loadPastEventData();
	}

	private void initHeadView() {
		headTitle = (TextView) findViewById(R.id.main_head_title);
		headTitle.setText(R.string.ent_past_event);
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
		loadMoreView = getLayoutInflater().inflate(R.layout.refresh_footer,
				null);
		progress = new ProgressBarHelper(this,
				findViewById(R.id.ll_data_loading));
		progress.setProgressBarClickListener(new ProgressBarHelper.ProgressBarClickListener() {

			@Override
			public void clickRefresh() {
				loadPastEventData();
			}
		});
		progress.showLoading();
		no_data = (LinearLayout) findViewById(R.id.ll_no_news_date);
		eventList = (ListView) findViewById(R.id.lv_past_event);
		// Added before setAdapter so the footer is part of the list; it then counts in
		// totalItemCount, which is what onScroll compares against.
		eventList.addFooterView(loadMoreView);
		eventList.setVisibility(View.VISIBLE);
		eventAdapter = new EntPastEventAdapter();
		eventList.setAdapter(eventAdapter);
		eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击页脚时没有对应的活动
				if (position >= events.size()) {
					return;
				}
				String title = events.get(position).getTitle();
				String time = sdf.format(events.get(position).getAudit_time());
				long push_id = events.get(position).getPush_id();
				UIHelper.showPastEventDetail(title, time, push_id,
						EntPastEventActivity.this);
			}
		});
		eventList.setOnScrollListener(this);
	}

	private void loadPastEventData() {
		loading = true;
		// The reply comes back through onSuccess or onFailure on this activity; pno is not changed
		// here, so a retry asks for the same page.
		HttpHelper.getPastEventList(pno, this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row, the footer, is on screen. With 10 events plus the footer,
		// totalItemCount is 11, so first 4 plus 7 visible equals 11 and the next page is
		// requested. The totalItemCount check skips the call made while the list is still empty.
		if (!loading && hasMore && totalItemCount > 0
				&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
			loadPastEventData();
		}
	}

	class EntPastEventAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public Object getItem(int position) {
			return events.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are inflated once and reused; the holder stored in the tag saves repeated
			// findViewById calls when rows are rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.ent_past_event_list_item, null);
				ViewHolder holder = new ViewHolder();
				convertView.setTag(holder);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_new);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_past_event_title);
				holder.desc = (TextView) convertView
						.findViewById(R.id.tv_past_event_desc);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_past_event_time);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.title.setText(events.get(position).getTitle());
			holder.desc.setText(events.get(position).getIntro());
			holder.time.setText(sdf.format(events.get(position).getAudit_time()));
			return convertView;
		}
	}

	@Override
	public void onSuccess(PastEvent response) {

	}

	@Override
	public void onSuccess(List<PastEvent> response) {
		progress.goneLoading();
		// An empty first page swaps the list for the no-data view; loading stays true, so onScroll
		// never asks again.
		if (response.size() == 0 && events.isEmpty()) {
			eventList.removeFooterView(loadMoreView);
			loadMoreView.setVisibility(View.GONE);
			no_data.setVisibility(View.VISIBLE);
			eventList.setVisibility(View.GONE);
		} else {
			events.addAll(response);
			// A short page is taken as the last one: 7 items, or 0 after earlier pages, sets
			// hasMore to false and drops the footer.
			if (response.size() < 10) {
				hasMore = false;
				loadMoreView.setVisibility(View.GONE);
				eventList.removeFooterView(loadMoreView);
				// The "all loaded" toast appears only when the list already has rows on screen.
				if (eventList.getChildCount() != 0) {
					ToastUtil.show(EntPastEventActivity.this, "已全部加载");
				}
			}
			pno++;
			loading = false;
			// Called after pno and loading are updated, so the redraw and any onScroll it triggers
			// see the new state.
			eventAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure(Throwable throwable, String content) {
		// The error view's refresh asks for the same page again (paging waits for it).
		progress.showNetError();
	}

	class ViewHolder {
		ImageView iv;
		TextView title;
		TextView desc;
		TextView time;
	}
}
