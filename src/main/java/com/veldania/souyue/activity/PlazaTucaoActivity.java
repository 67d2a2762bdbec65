package com.veldania.souyue.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldania.souyue.R;
import com.veldania.souyue.adapter.PlazaUpAdaper;
import com.veldania.souyue.module.PlazaUpBean;
import com.veldania.souyue.net.HttpJsonResponse;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshBase;
import com.veldania.souyue.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Comment (tucao) ranking, requested with type 4 from the same endpoint as the other plaza lists.
 */
public class PlazaTucaoActivity extends PlazaBaseActivity {

	private PullToRefreshListView listView;
	private ArrayList<PlazaUpBean> listData;

	@Override
	protected void initView() {
		setContentView(R.layout.plaza_tucao);
		listView = (PullToRefreshListView) findViewById(R.id.plaza_tucao_list);
	}

	@Override
	protected void setData() {
		setListView();
		requestData("tucao", "http://cms.example/api/list.ashx", getParamMap());
	}

	private HashMap<String, Object> getParamMap() {
		params.put("start", lastId);
		params.put("type", 4);
		return params;
	}

	private void setListView() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requestData(0);
			}
		});
		adapter = new PlazaUpAdaper(this, R.string.plaza_count_comment);
		adapter.setLoadingDataListener(new LoadingDataListener() {
			@Override
			public void loadDataMore(long requestPage, String category) {
				requestData(requestPage);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goWebSrc((PlazaUpBean) adapter.getItem(position - 1), view);
			}
		});
	}

	@Override
	protected void getIntentData(Intent intent) {
	}

	@Override
	protected void showSuccess(String method, HttpJsonResponse response, AjaxStatus status) {
		listView.onRefreshComplete();
		listData = new Gson().fromJson(response.getBodyArray(), new TypeToken<ArrayList<PlazaUpBean>>() {}.getType());
		setHasReadData(listData);
		adapter.addAll(listData, lastId == 0);
	}

	@Override
	protected void showError(String method, AjaxStatus status) {
		listView.onRefreshComplete();
	}

	@Override
	protected void onViewClick(int res) {
	}
}
