/*
 * Shows a pull-to-refresh list of self-created posts fetched from the plaza list endpoint, with
 * more pages requested through the adapter's load-more callback. After setData wires the list, the
 * first request is sent. Replies are parsed from the body array with Gson, run through the
 * read-history check and handed to the adapter, and a tapped row is opened by goWebSrc.
 */
package com.veldania.souyue.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldania.souyue.R;
import com.veldania.souyue.adapter.PlazaSelfCreateAdaper;
import com.veldania.souyue.module.PlazaSelfCreate;
import com.veldania.souyue.net.HttpJsonResponse;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshBase;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class PlazaSelfCreateActivity extends PlazaBaseActivity {
	
	private PullToRefreshListView listView;
	private ArrayList<PlazaSelfCreate> listData;

	@Override
	protected void initView() {
		setContentView(R.layout.plaza_selfcreate);
		listView = (PullToRefreshListView) findViewById(R.id.plaza_selfcreate_list);
	}

	@Override
	protected void setData() {
		setListView();
		// This endpoint is used by the other plaza lists as well; the type set in getParamMap
		// chooses what it returns.
		requestData("selfCreate", "http://cms.example/api/list.ashx", getParamMap());
	}
	
	/**
	 * 设置传递的参数
	 * */
	private HashMap<String, Object> getParamMap() {
		params.put("start", lastId);
		// Type 1 selects this list; the other screens use 5 and 2.
		params.put("type", 1);
		return params;
	}
	
	private void setListView(){
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh requests from 0, while load-more uses the adapter's start unchanged.
				requestData(0);
			}
		});
		adapter = new PlazaSelfCreateAdaper(this);
		adapter.setLoadingDataListener(new LoadingDataListener() {
			@Override
			public void loadDataMore(long start, String category) {
				requestData(start);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row ahead of the data takes position 0, so subtracting one turns list
				// position 3 into adapter item 2.
				goWebSrc((PlazaSelfCreate)adapter.getItem(position - 1), view);
			}
		});
	}
	
	@Override
	protected void getIntentData(Intent intent) {
		
	}

	@Override
	protected void showSuccess(String method,HttpJsonResponse response, AjaxStatus status) {
		listView.onRefreshComplete();
		Gson gson = new Gson();
		// The body array is decoded into a list of beans, and addAll is passed whether lastId is 0
		// along with them.
		listData = gson.fromJson(response.getBodyArray(), new TypeToken<ArrayList<PlazaSelfCreate>>() {}.getType());
		setHasReadData(listData);
		adapter.addAll(listData, lastId==0);
	}

	@Override
	protected void showError(String method, AjaxStatus status) {
		listView.onRefreshComplete();
	}

	@Override
	protected void onViewClick(int res) {
		
	}

}
