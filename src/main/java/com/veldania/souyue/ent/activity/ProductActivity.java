/*
 * Shows one mall product. The name passed in appears at once; HttpHelper.getProduct then replaces
 * it, fills in the price and loads the goods description page by id into the web view. Loading and
 * network error states go through a progress helper whose tap runs the load again.
 */
package com.veldania.souyue.ent.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.http.AppRestClient;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.ObjectHttpResponseHandler;
import com.veldania.souyue.ent.model.SearchProduct;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.ui.ProgressBarHelper;

import java.util.List;

/**
 * One product of the mall (extras gd_id, gd_name): name and price from HttpHelper.getProduct and
 * the goods description page.
 */
public class ProductActivity extends BaseFragmentActivity {

	private long gd_id;
	private TextView name;
	private TextView price;
	private WebView web;
	private ProgressBarHelper progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ent_product);
		// Defaults to 0 when the extra is missing.
		gd_id = getIntent().getLongExtra("gd_id", 0);
		UIHelper.titleBar(this, R.string.ent_product_detail);
		name = (TextView) findViewById(R.id.product_detail_name);
		// Set before the request, so the name is not blank while loading.
		name.setText(getIntent().getStringExtra("gd_name"));
		price = (TextView) findViewById(R.id.product_detail_price);
		web = (WebView) findViewById(R.id.product_detail_web);
		web.getSettings().setDefaultTextEncodingName("UTF-8");
		progress = new ProgressBarHelper(this, null);
		progress.setProgressBarClickListener(() -> loadProduct());
		loadProduct();
	}

	private void loadProduct() {
		progress.showLoading();
		HttpHelper.getProduct(gd_id, new ObjectHttpResponseHandler<SearchProduct>(SearchProduct.class) {
			@Override
			public void onSuccess(SearchProduct product) {
				progress.goneLoading();
				name.setText(product.getGd_name());
				// The price is formatted through the ent_price string resource.
				price.setText(getString(R.string.ent_price, product.getPrice()));
				// For gd_id 42 this loads API_URL_DESC_GOODS followed by "?id=42".
				web.loadUrl(AppRestClient.API_URL_DESC_GOODS + "?id=" + gd_id);
			}

			@Override
			public void onSuccess(List<SearchProduct> response) {
			}

			@Override
			public void onFailure(Throwable error, String content) {
				progress.showNetError();
			}
		});
	}
}
