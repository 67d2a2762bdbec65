/*
 * Builds a grid of action tiles from the company information. init creates the adapter over
 * moreList, shows the loading state and calls loadData. A successful JSON object is converted to a
 * Company. The list is then cleared and rebuilt in a fixed order: company info, an optional phone
 * tile, an optional map tile, QR code, news, an optional card tile, and past events. After that
 * the adapter is notified and the progress view is hidden. Failure shows a network error whose
 * refresh calls loadData again.
 */
package com.veldania.souyue.ent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldania.souyue.R;
import com.veldania.souyue.ent.adapter.GridViewMoreAdapter;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.JsonHttpResponseHandler;
import com.veldania.souyue.ent.model.Card;
import com.veldania.souyue.ent.model.Company;
import com.veldania.souyue.ent.model.MoreItem;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.enterprise.api.SouyueAPIManager;
import com.veldania.souyue.ui.ProgressBarHelper;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends Fragment{
	private View view;
	private MainActivity mContext;
	private GridView gridView;
	private GridViewMoreAdapter moreAdapter;
	/**
	 * Shared with the adapter and cleared before each rebuild, so a reload does not duplicate
	 * tiles.
	 */
	private List<MoreItem> moreList = new ArrayList<MoreItem>();
	private ProgressBarHelper progress;
	/**
	 * callNumber, lng and lat are saved in fields that the tile click listeners read when clicked.
	 */
	private String callNumber;
	private double lng;
	private double lat; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.ent_more_fragment, container,false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = (MainActivity) getActivity();
		init();
	}

	private void init()
	{
		moreAdapter = new GridViewMoreAdapter(mContext, moreList);
		// Looked up through the activity, so this runs only after onActivityCreated.
		gridView = (GridView) mContext.findViewById(R.id.more_grid_view);
		gridView.setAdapter(moreAdapter);

		//实例化进度条组件
		progress = new ProgressBarHelper(mContext, view.findViewById(R.id.ll_data_loading));
		//进度条组件单击监听器
		progress.setProgressBarClickListener(new ProgressBarHelper.ProgressBarClickListener() {

			@Override
			public void clickRefresh() {
				loadData();
			}
		});
		//显示进度条
		progress.showLoading();

		loadData();
	}

	public void loadData()
	{
		HttpHelper.getEntInfo(new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONArray response) {

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				progress.showNetError();
			}

			@Override
			public void onSuccess(JSONObject response) {
				Company company = JSONObject.toJavaObject(response, Company.class);
				moreList.clear();

				//企业信息添加至MoreList
				moreList.add(new MoreItem(
						R.drawable.ent_more_button_entinfo,
						R.string.company_desc,
						R.drawable.ent_more_bg_yellow,
						new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								UIHelper.goToEntInfo(mContext);
							}
						}));

				//电话信息是否存在
				if(!TextUtils.isEmpty(company.getCompany_phone()))
				{
					callNumber = company.getCompany_phone();
					//电话信息添加至moreList
					moreList.add(new MoreItem(
							R.drawable.ent_more_button_call,
							R.string.speed_call,
							R.drawable.ent_more_bg_red,
							new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									UIHelper.openTelephone(mContext, callNumber);
								}
							}));
				}

				//地址信息是否存在
				if(company.getLng()!=null && company.getLat()!=null 
						&& company.getLat()!=0 && company.getLng()!=0)
				{
					lng = company.getLng();
					lat = company.getLat();

					//地址信息添加至moreList
					moreList.add(new MoreItem(
							R.drawable.ent_more_button_location,
							R.string.map_location,
							R.drawable.ent_more_bg_cyan,
							new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									UIHelper.goToMapLocation(mContext, lng, lat);
								}
							}));
				}

				//生成二维码信息添加至moreList
				moreList.add(new MoreItem(
						R.drawable.ent_more_button_qrcode,
						R.string.qr_code_name_card,
						R.drawable.ent_more_bg_green,
						new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								UIHelper.showCompanyQRCode(mContext);
							}
						}));

				//阅读企业新闻信息添加至moreList
				moreList.add(new MoreItem(
						R.drawable.ent_more_button_news,
						R.string.ent_news,
						R.drawable.ent_more_bg_blue,
						new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								UIHelper.showEntNews(mContext);
							}
						}));
				//电子名片是否启用
				if (company.getCard_set() == Company.CARD_IS_SET)
				{
					//电子名片信息添加至moreList
					moreList.add(new MoreItem(
							R.drawable.ent_more_button_card,
							R.string.card,
							R.drawable.ent_more_bg_orange,
							new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									UIHelper.showCard(mContext, Card.CardColor.DEFAULT);
								}
							}));
				}

				//往期活动信息添加至moreList
				moreList.add(new MoreItem(
						R.drawable.ent_more_button_push,
						R.string.past_event,
						R.drawable.ent_more_bg_yellow,
						new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								UIHelper.showPastEvent(mContext);
							}
						}));

				//通知更新适配器适配数据
				moreAdapter.notifyDataSetChanged();
				// Progress is hidden only after the adapter is notified, so the grid shows with
				// all of its tiles.
				progress.goneLoading();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==mContext.RESULT_OK){
			switch(requestCode){
			// The card login's request code opens the card only when the result is OK and the user
			// is logged in. Any other code is ignored.
			case UIHelper.REQUEST_LOGIN_CARD:
				if(SouyueAPIManager.isLogin()){
					UIHelper.showCard(mContext,Card.CardColor.DEFAULT);
				}
				break;
			}
		}
	}
}
