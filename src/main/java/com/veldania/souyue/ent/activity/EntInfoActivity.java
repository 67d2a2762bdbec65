/*
 * Shows the enterprise's name, address, phone and logo, which HttpHelper.getEntInfo returns as a
 * Company. onCreate sets up the progress helper and an EntInfoView, and because that view's fields
 * call findViewById, setContentView must run first. onResume keeps requesting the data until one
 * response has filled the view. A successful response fills the texts, hides empty rows, loads the
 * logo and only then wires the click handlers, so clicks before that do nothing and the handlers
 * always have a company. A failure shows the network error, whose refresh action requests the data
 * again.
 */
package com.veldania.souyue.ent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.bitmap.ImageFetcher;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.ObjectHttpResponseHandler;
import com.veldania.souyue.ent.model.Company;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.ui.ProgressBarHelper;
import com.veldania.souyue.utils.StringUtils;

import java.util.List;

public class EntInfoActivity extends BaseFragmentActivity {

	private ProgressBarHelper progress;
	
	private ImageFetcher imageFetcher;
	
	private EntInfoView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ent_entinfo);
		
		progress = new ProgressBarHelper(this, null);
		progress.setProgressBarClickListener(new ProgressBarHelper.ProgressBarClickListener() {
			
			@Override
			public void clickRefresh() {
				loadEntInfo();
			}
		});
		view = new EntInfoView();
		progress.showLoading();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume until a load has succeeded, so coming back after a failure, or
		// after leaving mid-load, asks again.
		if (!view.isLoaded()) {
			loadEntInfo();
		}
	}

	protected void loadEntInfo() {
		progress.showLoading();
		HttpHelper
				.getEntInfo(new ObjectHttpResponseHandler<Company>(
						Company.class) {

					@Override
					public void onSuccess(Company response) {
						view.initView(response);
						progress.goneLoading();
					}
					// A list response is ignored and leaves the loading indicator showing.
					@Override
					public void onSuccess(List<Company> response) {
					}
					@Override
					public void onFailure(Throwable e, String msg) {
						progress.showNetError();
					}
				});
	}
	private class EntInfoView{
		
		private Company company;
		
		/**
		 * Set only at the end of initView, which stops onResume from requesting again.
		 */
		private boolean loaded = false;
		
		private TextView nameView = (TextView) findViewById(R.id.about_company_name);
		private TextView addressView = (TextView) findViewById(R.id.about_company_address);
		private TextView phoneView = (TextView) findViewById(R.id.company_phone);
		private Button backBtn = (Button) findViewById(R.id.btn_goback);
		private RelativeLayout addressLayout =(RelativeLayout)findViewById(R.id.about_company_address_layout);
		private RelativeLayout phoneLayout = (RelativeLayout)findViewById(R.id.company_phone_layout);
		private RelativeLayout descLayout = (RelativeLayout)findViewById(R.id.company_desc_layout);
		private ImageView logoView = (ImageView)findViewById(R.id.app_icon);
		private TextView title = (TextView)findViewById(R.id.main_head_title);
		
		public EntInfoView() {
			title.setText(R.string.company_desc);
		}
		
		public void initView(Company company) {
			
			this.company = company;

			backBtn.setVisibility(View.VISIBLE);
			
			nameView.setText(company.getCompany_name());
			addressView.setText(company.getCompany_address());
			phoneView.setText(company.getCompany_phone());
			// Empty address or phone rows are hidden, which also removes them as click targets.
			if (StringUtils.isEmpty(company.getCompany_address())) {
				addressLayout.setVisibility(View.GONE);
			}
			if (StringUtils.isEmpty(company.getCompany_phone())) {
				phoneLayout.setVisibility(View.GONE);
			}
			// A new fetcher is built on each call, sized by the logo's width at that moment and
			// caching under "entimg"; it is stored in the activity's imageFetcher field.
			imageFetcher = new ImageFetcher(EntInfoActivity.this,logoView.getWidth());
			imageFetcher.addImageCache(EntInfoActivity.this, "entimg");
			imageFetcher.setLoadingImage(R.drawable.ent_image_default);
			imageFetcher.loadImage(company.getCompany_logo(), logoView);
			initEvent();
			
			loaded = true;
		}

		private boolean isLoaded() {
			return loaded;
		}

		/**
		 * Dispatches by the clicked view's id: the address row passes lng then lat to
		 * UIHelper.goToMapLocation, the phone row passes the number to UIHelper.openTelephone, the
		 * description row calls UIHelper.showCompanyDesc, and back finishes the activity. Any
		 * other id does nothing.
		 */
		private void dealEvent(View v) {

			switch (v.getId()) {
			case R.id.about_company_address_layout:

				UIHelper.goToMapLocation(EntInfoActivity.this,company.getLng(), company.getLat());
				break;
			case R.id.company_phone_layout:
				UIHelper.openTelephone(EntInfoActivity.this,company.getCompany_phone());
				break;
			case R.id.company_desc_layout:
				UIHelper.showCompanyDesc(EntInfoActivity.this);
				break;
			case R.id.btn_goback:
				finish();
				break;
			default:
				break;
			}
		}

		/**
		 * Every listener forwards to dealEvent, so a new clickable row needs both a listener here
		 * and a case there.
		 */
		private void initEvent() {

			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dealEvent(v);
				}
			});

			addressLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dealEvent(v);
				}
			});
			
			phoneLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dealEvent(v);
				}
			});
			
			descLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dealEvent(v);
				}
			});
		}
	}
	
}
