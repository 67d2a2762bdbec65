/*
 * Requests the plaza home data on create and builds the screen once it arrives: an ad pager header
 * with iOS entries filtered out, a category list that opens a ranking screen for the tapped
 * category, and a points banner. dispatchTouchEvent and the pager's scroll listener share
 * mPreviousState and mTargetView. When a drag starts on the pager, every touch event goes straight
 * to it until it settles, so the list does not take over the swipe. A failed load shows a network
 * error whose refresh repeats the same request.
 */
package com.veldania.souyue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.adapter.PlazaHomeListAdapter;
import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.module.PlazaHome;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.ui.ProgressBarHelper;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.souyue.utils.StringUtils;
import com.veldania.souyue.view.HeaderImageShow;

import java.util.ArrayList;

/**
 * 广场首页
 */
public class PlazaHomeActivity extends BaseActivity implements
		View.OnClickListener, IHttpListener {
	private ListView listView;
	private HeaderImageShow imgShow;
	private PlazaHomeListAdapter mAdapter;
	private PlazaHome homeData;
	private ProgressBarHelper pgHelp;
	private Http http;
	private View pointLayout;
	private TextView pointsText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.plaza_home);
		initView();
		// http is created here, and it must exist before getPlazaHome is called on the next line.
		initNetRequest();
		http.getPlazaHome();

	}

	private void initNetRequest() {
		http = new Http(this);
		setProgress();
	}

	private void setData() {
		// Order matters here: initHeaderView builds headerView, and setListView attaches it.
		initHeaderView();
		setListView();
		setHeaderTitle();
	}

	private void setHeaderTitle() {
		// A missing score, or an empty title, hides the banner with INVISIBLE, so it still keeps
		// its space in the layout.
		if (homeData.head.score != null
				&& !StringUtils.isEmpty(homeData.head.score.title)) {
			pointLayout.setVisibility(View.VISIBLE);
			pointsText.setText(homeData.head.score.title);
		} else {
			pointLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void initHeaderView() {

		imgShow = new HeaderImageShow();
		// The filtered list is written back into homeData, so setListView's emptiness check sees
		// only the Android ads.
		homeData.head.adList = getAndroidList(homeData.head.adList);
		headerView = imgShow.getView(this, homeData.head.adList);
		imgShow.pagerView
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						imgShow.refreshDotView(position);
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// Going from IDLE to DRAGGING captures the pager; a later IDLE or SETTLING
						// releases it. For example, IDLE→DRAGGING sets mTargetView, and
						// DRAGGING→SETTLING clears it.
						if (mPreviousState == ViewPager.SCROLL_STATE_IDLE) {
							if (state == ViewPager.SCROLL_STATE_DRAGGING) {
								mTargetView = imgShow.pagerView;
							}
						} else if (state == ViewPager.SCROLL_STATE_IDLE
								|| state == ViewPager.SCROLL_STATE_SETTLING) {
							mTargetView = null;
						}
						mPreviousState = state;
					}
				});
	}

	private ArrayList<PlazaHome.AdItem> getAndroidList(ArrayList<PlazaHome.AdItem> adList) {
		ArrayList<PlazaHome.AdItem> androidList = new ArrayList<PlazaHome.AdItem>();
		for (PlazaHome.AdItem item : adList) {
			// Only the exact category "ios" is dropped; items with a null or any other category
			// are kept.
			if (!"ios".equals(item.category)) {
				androidList.add(item);
			}
		}

		return androidList;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean ret = true;
		if (event != null) {
			if (mTargetView != null) {
				// The pager keeps every event until it returns false, and then the capture ends.
				ret = mTargetView.dispatchTouchEvent(event);
				if (!ret) {
					mTargetView = null;
				}
			} else {
				// Lifting a finger outside a capture resumes imgShow; onPause and onResume also
				// pause and resume it.
				if (event.getAction() == MotionEvent.ACTION_UP && imgShow != null) {
					imgShow.resume();
				}
				ret = super.dispatchTouchEvent(event);
			}
		}
		return ret;
	}

	protected int mPreviousState;
	protected View mTargetView;

	private void setProgress() {
		pgHelp = new ProgressBarHelper(this, null);
		pgHelp.setProgressBarClickListener(new ProgressBarHelper.ProgressBarClickListener() {
			@Override
			public void clickRefresh() {
				http.getPlazaHome();
			}
		});
	}

	private View headerView;

	private void setListView() {
		if (homeData.head.adList != null && !homeData.head.adList.isEmpty()) {
			// An empty placeholder is added when there are no ads, so the list always has exactly
			// one header row.
			listView.addHeaderView(headerView);
		} else {
			listView.addHeaderView(new View(this));
		}
		mAdapter = new PlazaHomeListAdapter(this, homeData.body);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts the header row, so tapping list position 1 opens adapter item 0.
				// Categories that match none of the five below do nothing.
				position--;
				PlazaHome.PlazaCate item = (PlazaHome.PlazaCate) mAdapter.getItem(position);
				String type = item.category;
				if ("subscribe".equals(item.category)) {// 订阅排行榜
					Intent intent = new Intent(getApplicationContext(),
							PlazaSubscribeRankActivity.class);
					PlazaHomeActivity.this.startActivity(intent);
				} else if ("ugc".equals(type)) {// 用户自创
					Intent intent = new Intent(getApplicationContext(),
							PlazaSelfCreateActivity.class);
					PlazaHomeActivity.this.startActivity(intent);
				} else if ("up".equals(type)) {// 点赞排行榜
					Intent intent = new Intent(getApplicationContext(),
							PlazaPraiseActivity.class);
					PlazaHomeActivity.this.startActivity(intent);
				} else if ("comment".equals(type)) {// 吐槽榜
					Intent intent = new Intent(getApplicationContext(),
							PlazaTucaoActivity.class);
					PlazaHomeActivity.this.startActivity(intent);
				} else if ("share".equals(type)) {// 热门分享榜
					Intent intent = new Intent(getApplicationContext(),
							PlazaHotShareActivity.class);
					PlazaHomeActivity.this.startActivity(intent);
				}
			}
		});
	}

	private void initView() {
		pointLayout = findViewById(R.id.plaza_home_redeem_point);
		pointLayout.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.plaza_home_list);
		pointsText = (TextView) findViewById(R.id.plaza_home_redeem_point_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plaza_home_redeem_point:
			Intent intent = new Intent();
			// User type "1" opens the score url with the user name appended; any other type opens
			// the login screen with Only_Login set.
			if (SYUserManager.getInstance().getUserType().equals("1")) {
				intent.setClass(this, WebSrcViewActivity.class);
				intent.putExtra("source_url", homeData.head.score.url
						+ SYUserManager.getInstance().getUser().userName());
			} else {
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("Only_Login", true);
			}
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	public void getPlazaHomeSuccess(PlazaHome homeData, AjaxStatus status) {
		pgHelp.goneLoading();
		// homeData must be set before setData, because every builder reads from it.
		this.homeData = homeData;
		setData();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		pgHelp.showNetError();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// imgShow is null until the data has loaded, hence the check here and in onResume.
		if (imgShow != null) {
			imgShow.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (imgShow != null) {
			imgShow.resume();
		}
	}
}
