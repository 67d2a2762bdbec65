/*
 * Shows a paged list of products for one category taken from the launching intent, loading further
 * pages as the user scrolls to the end. Each page is requested with the category id and the
 * current page number; a non-empty page is appended both to productList, which item clicks read,
 * and to the adapter, which the list view draws. Scrolling sets needLoad back to false before each
 * follow-up request, so a new load can start only after a page succeeds. An empty page, or one
 * shorter than the page size, ends paging by removing the "load more" footer.
 */
package com.veldania.souyue.ent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.veldania.souyue.R;
import com.veldania.souyue.ent.adapter.ListViewProductAdapter;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.JsonHttpResponseHandler;
import com.veldania.souyue.ent.model.SearchProduct;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.ui.ProgressBarHelper;

import java.util.ArrayList;
import java.util.List;

public class ProductListActivity extends BaseFragmentActivity {

	/**
	 * Comes from the "cate_id" extra and is -1 when the extra is missing; it is passed unchanged
	 * to every page request.
	 */
	private long cate_id;
	/**
	 * Static, so every instance shares it and each onCreate overwrites it with the latest
	 * "cate_name" extra.
	 */
	public static String cate_name;
	private List<SearchProduct> productList;
	private ListViewProductAdapter adapter;
	private ProgressBarHelper progress;
	private TextView headTitle;
	private Button btnGoBack;
	private ListView productListView;
	/**
	 * The next page to request; it starts at 1 and rises by one only after a non-empty page.
	 */
	private int pno = 1;
	private View loadMoreView;
	/**
	 * List position of the last visible row as of the latest onScroll; the idle check compares it
	 * with the adapter count to see whether the footer is on screen.
	 */
	private int visibleLast = 0;
	private int visibleCount = 0;
	/**
	 * Gate for scroll-triggered loads: true only after a successful non-empty page, cleared before
	 * each scroll load and by allLoaded. After a failure it stays false, so only the error view's
	 * refresh can load again.
	 */
	private boolean needLoad;
	private LinearLayout ll_no_data;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ent_product_list);
		Intent intent = getIntent();
		cate_id = intent.getLongExtra("cate_id", -1);
		cate_name = intent.getStringExtra("cate_name");
		productList = new ArrayList<SearchProduct>();
		progress = new ProgressBarHelper(this, null);
		progress.setProgressBarClickListener(new ProgressBarHelper.ProgressBarClickListener() {

			@Override
			public void clickRefresh() {
				loadLvCategoryData();
			}
		});
		progress.showLoading();
		initHeadView();
		initListView();
	}

	private void initHeadView() {
		headTitle = (TextView) findViewById(R.id.main_head_title);
		headTitle.setText(cate_name);
		btnGoBack = (Button) findViewById(R.id.btn_goback);
		btnGoBack.setVisibility(View.VISIBLE);
		btnGoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
	}

	private void initListView() {
		productListView = (ListView) findViewById(R.id.lv_product);
		loadMoreView = getLayoutInflater().inflate(
				R.layout.refresh_footer, null);
		productListView.addFooterView(loadMoreView);
		adapter = new ListViewProductAdapter(this,
				new ArrayList<SearchProduct>());
		productListView.setAdapter(adapter);
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// the footer row has no product behind it
				if (position >= productList.size()) {
					return;
				}
				SearchProduct pt = productList.get(position);
				UIHelper.showProductRedirect(ProductListActivity.this, pt.getGd_id(), pt.getGd_name());
			}
		});
		productListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer sits just after the last product, so its position equals the adapter
				// count. With 10 products the footer is row 10; if firstVisibleItem is 3 and 8
				// rows are visible, visibleLast is 3+8-1=10, which matches, and the next page
				// loads.
				int itemsLastIndex = adapter.getCount();
				if (itemsLastIndex < 0) {
					return;
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLast == itemsLastIndex) {
					if(needLoad){
						needLoad = false;
						loadLvCategoryData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				visibleLast = firstVisibleItem + visibleItemCount - 1;
			}
		});
		loadLvCategoryData();
	}

	private void allLoaded() {
		// pno has already been increased for any page that held products, so a first page of 4
		// short items leaves pno at 2 and shows the "all loaded" toast. Only a first page with no
		// products keeps pno at 1 and shows the empty view.
		if(pno > 1){
			UIHelper.ToastMessage(this, "已全部加载");
		}else{
			UIHelper.ToastMessage(this, "暂无数据");
			ll_no_data.setVisibility(View.VISIBLE);
		}
		progress.goneLoading();
		needLoad = false;
		// Removing the footer means no row can match the idle check again, and needLoad is already
		// false, so scrolling stops requesting pages.
		productListView.removeFooterView(loadMoreView);
		loadMoreView.setVisibility(View.GONE);
	}

	private void loadLvCategoryData() {
		HttpHelper.getProductList(cate_id, pno,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONArray rootArray) {
						List<SearchProduct> products = JSONArray
								.parseArray(rootArray.toJSONString(),
										SearchProduct.class);
						if (products == null || products.isEmpty()) {
							allLoaded();
							return;
						}
						// The adapter was built over its own new list, so productList has to be
						// filled in step with it for onItemClick to find the product at a
						// position.
						productList.addAll(products);
						adapter.addItems(products);
						// visibleLast - visibleCount + 1 is the firstVisibleItem from the latest
						// onScroll, e.g. 10-8+1=3, so the list keeps its scroll place while the
						// new rows are added.
						productListView.setSelection(visibleLast - visibleCount + 1);
						adapter.notifyDataSetChanged();
						progress.goneLoading();
						ll_no_data.setVisibility(View.GONE);
						productListView.setVisibility(View.VISIBLE);
						
						needLoad = true;
						pno++;
						
						// A page with fewer rows than HttpHelper.PAGE_SIZE_10 is taken as the last
						// one. Its rows are still shown, because they were added above before
						// allLoaded runs.
						if( products.size()<HttpHelper.PAGE_SIZE_10){
							allLoaded();
						}
					}

					@Override
					public void onFailure(Throwable error, String err) {
						Log.i("goods.list", err);
						// Shows the error view; its refresh click calls loadLvCategoryData with the
						// unchanged pno.
						progress.showNetError();
					}
				});
	}
}
