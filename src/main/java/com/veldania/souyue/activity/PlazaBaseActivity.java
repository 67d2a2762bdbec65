/*
 * onCreate creates the Http client, then calls getIntentData, initView and setData in that order.
 * A subclass's setData can therefore use views and intent data, and must call requestData(method,
 * url, params) to fix the request. Later pages go through requestData(start), which changes only
 * "start" in the same map and resends. Every answer passes onHttpSuccess, which sets the adapter's
 * hasMore from the page size before showSuccess. Errors notify the adapter, then call showError.
 */
package com.veldania.souyue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.google.gson.JsonElement;
import com.veldania.souyue.R;
import com.veldania.souyue.adapter.PlazaBaseAdapter;
import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.db.ReadHistoryHelper;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.HttpJsonResponse;
import com.veldania.souyue.net.IHttpListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Base of the plaza list screens: pages through one list request (params with "start" = lastId),
 * hands each HttpJsonResponse to showSuccess, keeps read marks and opens an item's page.
 */
public abstract class PlazaBaseActivity extends BaseActivity implements View.OnClickListener, IHttpListener {
	/**
	 * requestData(method, url, params) replaces this map with the one passed, and later pages
	 * write into it.
	 */
	protected HashMap<String, Object> params = new HashMap<String, Object>();
	/** The start of the page last asked for; 0 is the first page. */
	protected long lastId;
	protected PlazaBaseAdapter adapter;
	private Http http;
	private String method;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		http = new Http(this);
		getIntentData(getIntent());
		initView();
		setData();
	}

	protected abstract void initView();

	protected abstract void setData();

	protected abstract void getIntentData(Intent intent);

	protected abstract void showSuccess(String method, HttpJsonResponse response, AjaxStatus status);

	protected abstract void showError(String method, AjaxStatus status);

	protected abstract void onViewClick(int res);

	/** Starts the list request; later pages reuse its method, url and params. */
	protected void requestData(String method, String url, HashMap<String, Object> params) {
		this.method = method;
		this.url = url;
		this.params = params;
		http.doRequest(method, url, params);
	}

	/** The page starting at start (0: the first page again). */
	protected void requestData(long start) {
		requestData("start", start);
	}

	/**
	 * Must follow requestData(method, url, params), which sets method and url.
	 */
	protected void requestData(String key, long value) {
		if ("start".equals(key))
			lastId = value;
		// Every other key, such as type, stays from the first request.
		params.put(key, value);
		http.doRequest(method, url, params);
	}

	public void onHttpSuccess(String methodName, Object result, AjaxStatus status) {
		HttpJsonResponse response = (HttpJsonResponse) result;
		if (adapter != null)
			adapter.setHasMore(pageSize(response) >= PlazaBaseAdapter.PAGE_SIZE);
		showSuccess(methodName, response, status);
	}

	/** How many items the page holds: the body array, or the body's "items". */
	private static int pageSize(HttpJsonResponse response) {
		JsonElement body = response.getBodyElement();
		// An object body counts its "items" array. An object without one, a null body, or a body
		// of any other kind counts 0.
		if (body != null && body.isJsonObject())
			body = body.getAsJsonObject().get("items");
		return body != null && body.isJsonArray() ? body.getAsJsonArray().size() : 0;
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		if (adapter != null)
			adapter.loadMoreFailed();
		showError(methodName, status);
	}

	/** Marks the items whose url was read before. */
	protected void setHasReadData(List listItems) {
		if (listItems == null)
			return;
		List<String> urls = new ArrayList<String>();
		// Every element must be a SearchResultItem; items with a null url are left out of the
		// lookup and never marked.
		for (Object o : listItems)
			if (((SearchResultItem) o).url() != null)
				urls.add(((SearchResultItem) o).url());
		Set<String> read = ReadHistoryHelper.getInstance().select(urls);
		for (Object o : listItems) {
			SearchResultItem item = (SearchResultItem) o;
			// The history answers with MD5 hex strings, so each url is hashed the same way before
			// comparing.
			if (item.url() != null && read.contains(AQUtility.getMD5Hex(item.url())))
				item.hasRead_$eq(true);
		}
	}

	/** Opens the item's page and marks it read (in the history and on its row). */
	protected void goWebSrc(SearchResultItem item, View view) {
		// Marking the item keeps the row read when it is redrawn; the history insert lets
		// setHasReadData mark it again on a later load.
		item.hasRead_$eq(true);
		ReadHistoryHelper.getInstance().insert(item.url());
		// view may be null; then only the item and the history change.
		TextView title = view == null ? null : (TextView) view.findViewById(R.id.plaza_item_title);
		if (title != null)
			title.setTextColor(getResources().getColor(R.color.plaza_item_read));
		Intent intent = new Intent(this, WebSrcViewActivity.class);
		intent.putExtra("searchResultItem", item);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		onViewClick(v.getId());
	}
}
