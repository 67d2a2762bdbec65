/*
 * Pages through nearby stores ordered around a location. Once the activity exists, a dialog the
 * user cannot cancel asks for location consent. Choosing allow starts AMap updates: each fix goes
 * through onLocationChanged to the handler, which triggers the first page only while firstLoad is
 * set and then stops updates. Choosing reject uses 0,0 coordinates and loads at once. Each page
 * request appends its results to mendianList, which is shared with the adapter, and advances pno.
 * Scrolling to the last row requests the next page while loading is false and hasMore is true.
 */
package com.veldania.souyue.ent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.veldania.souyue.R;
import com.veldania.souyue.ent.adapter.ListViewMenDianAdapter;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.ObjectHttpResponseHandler;
import com.veldania.souyue.ent.model.MenDian;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.ui.ProgressBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:门店列表
 */
public class MenDianListFragment extends Fragment implements AMapLocationListener {
	/**
	 * One-based page number, advanced only after a page arrives successfully, so a failed page is
	 * requested again.
	 */
	private long pno = 1;
	/**
	 * 当前activity的上下文环境
	 */
	private MainActivity mContext;
	private ProgressBarHelper progress;
	private ListViewMenDianAdapter listAdapter;
	/**
	 * 高德(地图localtion
	 */
	private LocationManagerProxy mAMapLocManager = null;

	/**
	 * The same list object is given to the adapter and is only ever appended to, so the adapter
	 * sees every page.
	 */
	private List<MenDian> mendianList = new ArrayList<MenDian>();
	private MenDianListView view;
	private AMapLocation location = null;
	/**
	 * Set while a request is in flight so that repeated scroll callbacks do not start a second
	 * request.
	 */
	private boolean loading = false;
	/**
	 * Cleared once a page comes back shorter than a full page.
	 */
	private boolean hasMore = true;
	/**
	 * True until the first successful page. It decides between the full-screen progress view and
	 * the list footer for loading and error states.
	 */
	private boolean firstLoad = true;
	
	/**
	 * 是否允许获取位置
	 */
	private boolean allowLocation = false;

	/**
	 * Later fixes still replace location, which later pages use, but only the first page is
	 * triggered from here.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			location = (AMapLocation) msg.obj;
			//执行加载数据
			if(firstLoad){
				loadMenDianList();
			}
			//关闭高德LocationProvider;
			disableMyLocation();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.ent_mendian_list, container,false);
	}

	/**
	 * <p>加载门店列表集合</p>
	 */
	private void loadMenDianList() {
		// With no location yet, nothing is requested. This includes a refresh click made before
		// the dialog is answered.
		if(location!= null){
			loading = true;
			if(!firstLoad){
				view.loading();
			}
			//加载门店列表
			HttpHelper.getMenDianList(location.getLongitude(), location.getLatitude(), pno, new ObjectHttpResponseHandler<MenDian>(MenDian.class){

				@Override public void onSuccess(MenDian t) {
					//none
				}

				@Override
				public void onSuccess(List<MenDian> mendians) {
					// For example, a page shorter than HttpHelper.PAGE_SIZE_10 is treated as the
					// last one, and scrolling stops loading.
					if (mendians.size() < HttpHelper.PAGE_SIZE_10) {
						hasMore = false;
					}
					view.initView(mendians);
					pno++;
					progress.goneLoading();
					mContext.findViewById(R.id.mendian_list_view).setVisibility(View.VISIBLE);
					loading = false;
					// A later page that ends the data shows "all loaded" and drops the footer. An
					// empty first page drops the footer and shows a toast. A short but non-empty
					// first page matches neither branch, and the scroll listener calls loaded
					// later.
					if(!firstLoad && !hasMore){
						view.loaded();
					}
					else if(firstLoad && mendians.size() == 0){
						view.loadNothing();
					}
					firstLoad = false;
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// A failed first page shows the full-screen error with its refresh. A later
					// failure shows the retry text in the footer. In both cases loading is reset,
					// so the next scroll to the bottom tries the same pno again.
					if(firstLoad){
						progress.showNetError();
						UIHelper.ToastMessage(getActivity(), "门店列表加载失败");
					}else{
						view.netError();
					}
					loading = false;
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = (MainActivity) getActivity();
		// Built here because it looks up its views through the activity, which must already exist.
		view = new MenDianListView();
		//实例化进度条组件
		progress = new ProgressBarHelper(mContext, getView().findViewById(R.id.ll_data_loading));
		//进度条组件单击监听器
		progress.setProgressBarClickListener(new ProgressBarHelper.ProgressBarClickListener() {

			@Override
			public void clickRefresh() {
				loadMenDianList();
			}
		});
		//显示进度条
		progress.showLoading();

		//询问Location权限
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.setTitle("获取位置信息");
		dialog.setMessage("该功能需要获取您的位置信息，是否允许!");

		dialog.setCancelable(false);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "允许", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				allowLocation = true;
				//高德定位监听
				enableMyLocation();
				dialog.dismiss();
			}
		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "拒绝", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				allowLocation = false;
				disableMyLocation();
				// The reject path uses 0,0 coordinates and starts no location service.
				location = new AMapLocation("lbs");
				location.setLatitude(0);
				location.setLongitude(0);
				loadMenDianList();
			}
		});
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.show();

	}
	/**
	 * <p>启动高德定位监听</p>
	 */
	public void enableMyLocation()
	{
		if (allowLocation)
		{
			// 获取高德定位LocationManagerProxy
			mAMapLocManager = LocationManagerProxy.getInstance(mContext);
			// 监听高德定位
			mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
		}
	}

	/**
	 * <p>关闭高德定位监听</p>
	 */
	public void disableMyLocation()
	{
		if (mAMapLocManager != null)
		{
			mAMapLocManager.removeUpdates(this);
		}
	}

	/**
	 * Resuming asks for a new fix after consent, but the handler reloads only while no page has
	 * loaded yet.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//启动高德定位监听
		enableMyLocation();
	}

	@Override
	public void onPause() {
		//关闭高德定位监听
		disableMyLocation();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mAMapLocManager != null)
		{
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		// Cleared so that a later disableMyLocation call does nothing.
		mAMapLocManager = null;
		super.onDestroy();
	}

	/***高德位置监听回调***/
	@Override public void onLocationChanged(Location location) {
		//none
	}
	@Override public void onProviderDisabled(String provider) {
		//none
	}
	@Override public void onProviderEnabled(String provider) {
		//none
	}
	@Override public void onStatusChanged(String provider, int status, Bundle extras) {
		//none
	}
	/**
	 * The fix is handed to the handler instead of being used here, so loading starts from the
	 * handler's message handling.
	 */
	@Override public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			//将其存入Message发给Handler处理
			Message msg = new Message();
			msg.obj = amapLocation;

			if(handler != null){
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Wraps the list view, its loading footer and the adapter set-up. Its methods switch the
	 * footer between loading, all-loaded, error and removed states.
	 */
	private class MenDianListView{
		private ListView mendianListView;
		private TextView titleView;
		private View footerView;
		private TextView loadingText;
		private ProgressBar progressBar;

		public MenDianListView(){
			mendianListView = (ListView)mContext.findViewById(R.id.mendian_list_view);
			titleView = (TextView)mContext.findViewById(R.id.main_head_title);
			titleView.setText(R.string.nearby_shop);
			footerView = mContext.getLayoutInflater().inflate(R.layout.ent_list_footer, null);
			loadingText = (TextView)footerView.findViewById(R.id.pull_to_refresh_text);
			progressBar = (ProgressBar)footerView.findViewById(R.id.pull_to_refresh_progress);
			// The footer is added before setAdapter, and it counts in totalItemCount during
			// scrolling.
			mendianListView.addFooterView(footerView);

			listAdapter = new ListViewMenDianAdapter(mContext, mendianList);
			mendianListView.setAdapter(listAdapter);
			initEvent();
		}

		public void loading(){
			progressBar.setVisibility(View.VISIBLE);
			loadingText.setText("正在加载...");
			footerView.setVisibility(View.VISIBLE);
		}

		public void loaded(){
			progressBar.setVisibility(View.GONE);
			loadingText.setText("已加载全部");
			footerView.setVisibility(View.VISIBLE);
			mendianListView.removeFooterView(footerView);
		}

		public void loadNothing(){
			mendianListView.removeFooterView(footerView);
			UIHelper.ToastMessage(mContext, "暂无数据");
		}

		public void netError(){
			progressBar.setVisibility(View.VISIBLE);
			loadingText.setText("加载失败请重试");
			footerView.setVisibility(View.VISIBLE);
		}

		public void initView(List<MenDian> mendians){
			// Appends to the shared list, so earlier pages remain above the new ones.
			mendianList.addAll(mendians);
			listAdapter.notifyDataSetChanged();
		}

		private void initEvent(){
			//滚动到底部时加载下一页
			mendianListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// For example, with first 5, visible 5 and total 10, lastItem is 10 and equals
					// the total, so the bottom row (the footer, while attached) is on screen.
					int lastItem = firstVisibleItem + visibleItemCount;
					if(!loading && hasMore && totalItemCount > 0 && lastItem == totalItemCount){
						loadMenDianList();
					}else if(!hasMore && lastItem == totalItemCount){
						loaded();
					}
				}
			});
		}
	}
}
