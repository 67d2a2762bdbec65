/*
 * initView sets the layout and finds the pull-to-refresh list. setData then wires refresh, paging
 * and item clicks, and sends the first request with start lastId and the given type. showSuccess
 * parses the body array into PlazaUpBean items, marks the read ones and adds them to the adapter.
 */
package com.veldania.souyue.activity;

import android.content.Intent;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldania.souyue.R;
import com.veldania.souyue.adapter.PlazaUpAdaper;
import com.veldania.souyue.module.PlazaUpBean;
import com.veldania.souyue.net.HttpJsonResponse;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Comment (tucao) ranking, requested with type 4 from the same endpoint as the other plaza lists.
 */
public class PlazaTucaoActivity extends PlazaBaseActivity {

	private PullToRefreshListView listView;

	@Override
	protected void initView() {
		initView(R.layout.plaza_tucao, R.id.plaza_tucao_list);
	}

	/**
	 * Subclasses pass their own layout and list id; the list view must be a PullToRefreshListView.
	 */
	protected void initView(int layout, int list) {
		setContentView(layout);
		listView = (PullToRefreshListView) findViewById(list);
	}

	@Override
	protected void setData() {
		setData("tucao", 4, R.string.plaza_count_comment);
	}

	/** The list of this type, each row's count labelled with countLabel. */
	protected void setData(String method, int type, int countLabel) {
		// Pulling down restarts at 0, which sets lastId back to 0 for the next answer.
		listView.setOnRefreshListener((refreshView) -> requestData(0));
		adapter = new PlazaUpAdaper(this, countLabel);
		adapter.setLoadingDataListener((start, category) -> requestData(start));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) ->
				goWebSrc((PlazaUpBean) adapter.getItem(position - 1), view));
		params.put("start", lastId);
		params.put("type", type);
		requestData(method, "http://cms.example/api/list.ashx", params);
	}

	@Override
	protected void getIntentData(Intent intent) {
	}

	@Override
	protected void showSuccess(String method, HttpJsonResponse response, AjaxStatus status) {
		listView.onRefreshComplete();
		ArrayList<PlazaUpBean> listData = new Gson().fromJson(response.getBodyArray(),
				new TypeToken<ArrayList<PlazaUpBean>>() {}.getType());
		setHasReadData(listData);
		// The flag is true only for the answer to a start-0 request: the first load or a refresh.
		adapter.addAll(listData, lastId == 0);
	}

	@Override
	protected void showError(String method, AjaxStatus status) {
		// Ends the refresh indicator on failure too, so a failed pull does not keep spinning.
		listView.onRefreshComplete();
	}

	@Override
	protected void onViewClick(int res) {
	}
}
