/*
 * Shows a pull-to-refresh list of hot-event search results for the keyword and id passed in the
 * intent, with a header row built from the first item of the first page. setData inflates the
 * header, wires the list and adapter, then sends the first request. Each successful reply goes
 * through showSuccess, which fills the header, marks already-read items and hands the rest to the
 * adapter. The share button opens a share menu over a translucent overlay, using the header's big
 * image URL.
 */
package com.veldania.souyue.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.veldania.souyue.R;
import com.veldania.souyue.adapter.PlazaHotEventAdaper;
import com.veldania.souyue.db.ReadHistoryHelper;
import com.veldania.souyue.module.SearchResult;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.net.HttpJsonResponse;
import com.veldania.souyue.net.UrlConfig;
import com.veldania.souyue.share.SRPShareMenu;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshBase;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshListView;
import com.veldania.souyue.utils.ImageUtil;
import com.veldania.souyue.utils.SYInputMethodManager;
import com.veldania.souyue.utils.SettingsManager;
import com.veldania.souyue.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PlazaHotEventsActivity extends PlazaBaseActivity {
	
	private PullToRefreshListView listView;
	private ArrayList<SearchResultItem> listData;
    
	/** 热门sr id 编号*/
	private String id;
	/** 关键字*/
	private String keyword;
	
	/**
	 * Overlay shown behind the share menu and hidden again when the menu closes; initView sets its
	 * background alpha to 100 on the 0–255 scale, so it dims rather than covers.
	 */
	private View view_translucent;
	private View headerView;
	private ImageView headerImage;
	private TextView headerText;
	/**
	 * Keyword from the latest reply, copied onto the header item when that item is opened.
	 */
	private String headerKeyword;
	/**
	 * 分享 使用的大图
	 */
	private String imgUrl;
	private String url;

	@Override
	protected void initView() {
		setContentView(R.layout.plaza_hot_event);
		listView = (PullToRefreshListView) findViewById(R.id.plaza_hot_event_list);
		view_translucent = findViewById(R.id.view_translucent);
		view_translucent.getBackground().setAlpha(100);
		findViewById(R.id.plaza_hot_event_share).setOnClickListener(this);
	}
	
	@Override
	protected void setData() {
		// The header must exist before setListView adds it to the list, and both must be ready
		// before the first reply reaches setHeader.
		initListHeader();
		setListView();
		requestData("searchResult", UrlConfig.getPlaza_hotevents_news, getParamMap());
	}

	private void initListHeader() {
		headerView = LayoutInflater.from(this).inflate(R.layout.plaza_hotevent_header_item, null);
		headerImage = (ImageView) headerView.findViewById(R.id.plaza_home_header_item_img);
		headerText = (TextView) headerView.findViewById(R.id.plaza_home_header_item_text);
	}
	
	/**
	 * 设置传递的参数
	 * */
	private HashMap<String, Object> getParamMap() {
		// Reads lastId at the moment of the call and fills the inherited params map in place
		// rather than building a new one.
		params.put("start", lastId);
		params.put("srpId", id);
		params.put("keyword",keyword);
		return params;
	}
	
	private void setListView(){
		listView.getRefreshableView().addHeaderView(headerView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting lastId to 0 makes the next showSuccess treat the reply as a first
				// page, so setHeader rebuilds the header from it.
				lastId = 0; 
				requestData("start", lastId);
			}
		});
		adapter = new PlazaHotEventAdaper(this);
		adapter.setLoadingDataListener(new LoadingDataListener() {
			@Override
			public void loadDataMore(long start, String category) {
				// Asks for one past the start the adapter reports, e.g. start 20 requests 21.
				requestData("start", start+1);
			}
		});
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void getIntentData(Intent intent) {
		keyword = intent.getStringExtra("key");
		id = intent.getStringExtra("id");
	}

	@Override
	protected void showSuccess(String method,HttpJsonResponse response, AjaxStatus status) {
		listView.onRefreshComplete();
		SearchResult searchResult = new SearchResult(response);
		listData = (ArrayList<SearchResultItem>) searchResult.items();
		((PlazaHotEventAdaper)adapter).keyword = searchResult.keyword();
		headerKeyword = searchResult.keyword();
		// setHeader runs before addAll, so on a first page the item it removes for the header is
		// not also shown as a list row.
		setHeader();
		setHasReadData(listData);
		adapter.addAll(listData, lastId==0);
	}
	
	
	private void setHeader() {
		// Only a first page (lastId 0) with at least one item feeds the header; later pages and
		// empty replies leave the header as it was.
		if (lastId != 0 || listData.size() <=0) {
			return;
		}
		final SearchResultItem item = listData.remove(0);
		// Kept even when the image is not displayed, because the share button reuses it; it stays
		// null until a first page arrives.
		imgUrl = item.bigImgUrl();
		// The image is shown only when image loading is enabled in settings, the item has a big
		// image and it is marked as focus; otherwise the title is shown on a background colour
		// derived from the title.
		if (SettingsManager.getInstance().isLoadImage() && !StringUtils.isEmpty(item.bigImgUrl()) && item.isFocus()) {
			headerImage.setVisibility(View.VISIBLE);
			AQuery aq = new AQuery(this);
			aq.id(headerImage).image(item.bigImgUrl(), true, true, 0, 0, null, -1);
		} else {
			headerText.setText(item.title());
			headerImage.setVisibility(View.INVISIBLE);
			headerView.setBackgroundColor(getResources().getColor(ImageUtil.getColorByKey(item.title())));
		}
		headerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PlazaHotEventsActivity.this, ReadabilityActivity.class);
				// Before opening the reader, the click copies the reply's keyword onto the item
				// and marks it read.
				item.keyword_$eq(headerKeyword);
				intent.putExtra("searchResultItem", item);
				item.hasRead_$eq(true);
				PlazaHotEventsActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	protected void showError(String method, AjaxStatus status) {
		listView.onRefreshComplete();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setHasReadData(List listItems) {
		List<String> urls = new ArrayList<String>();
		if (listItems != null) {
			for (int i = 0;i<listItems.size(); i++) {
				SearchResultItem item = (SearchResultItem) listItems.get(i);
				if (item.url() != null) {
					urls.add(item.url());
				}
			}
		}
		// Each item's URL is hashed to MD5 hex before it is compared with this result, so read
		// history is matched by hashed URL. Items without a URL are skipped in both passes, and a
		// null list sends an empty list to the lookup.
		Set<String> hasReadUrls = ReadHistoryHelper.getInstance().select(urls);
		if (listItems != null) {
			for(int i = 0;i<listItems.size();i++) {
				SearchResultItem item = (SearchResultItem) listItems.get(i);
				if (item.url() != null) {
					if (hasReadUrls.contains(AQUtility.getMD5Hex(item.url()))) {
						item.hasRead_$eq(true);
					}
				}
			}
		}
	}

	@Override
	protected void onViewClick(int res) {
		switch (res) {
			case R.id.plaza_hot_event_share: 
				
				// With no id from the intent, the share button does nothing.
				if(!TextUtils.isEmpty(id)){
					new SYInputMethodManager(this).hideSoftInput(); //隐藏键盘
					AQuery aq = new AQuery(this);
					if(imgUrl != null) {
						// When a header image URL exists, it is loaded with memory and file
						// caching enabled before the menu opens.
						aq.image(imgUrl, true, true);
						aq.id(new ImageView(this)).image(imgUrl, true, true);
					}
					view_translucent.bringToFront();
					view_translucent.setVisibility(View.VISIBLE);
					SRPShareMenu srpShareMenu = new SRPShareMenu(this);
					srpShareMenu.setParams(keyword,id, imgUrl);
					srpShareMenu.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							view_translucent.setVisibility(View.INVISIBLE);
						}
					});
					// The menu drops down below the header bar, with the overlay brought in front
					// of the rest of the screen.
					srpShareMenu.showAsDropDown(findViewById(R.id.plaza_hotevents_header));
				}
				
				break;
			default:
				break;
		}
	}
}
