/*
 * Hosts the mall screens as five tab fragments under a shared header and a footer of radio
 * buttons. Each fragment is created once with the activity and added to the container the first
 * time its tab is picked. After that, tabs change by hiding and showing, so each fragment keeps
 * its state, including the home page's WebView. The static mCurSel holds the selected tab index;
 * it drives the header in showHeadTarget and picks the fragment that gets onActivityResult.
 * HomeFragment moves between tabs through setCommentType and switchFragment.
 */
package com.veldania.souyue.ent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.bitmap.ImageCache;
import com.veldania.souyue.ent.bitmap.ImageFetcher;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主导航Activity
 */
public class MainActivity extends BaseFragmentActivity {
	/**
	 * Tab indices that match the order of fragmentList; for example, SCROLL_VIEW_NEWS (2) is
	 * commentFragment.
	 */
	public static final int SCROLL_VIEW_HOME = 0;
	public static final int SCROLL_VIEW_CATEGORY = 1;
	public static final int SCROLL_VIEW_NEWS = 2;
	public static final int SCROLL_VIEW_MEMBER = 3;
	public static final int SCROLL_VIEW_ABOUT = 4;

	/**
	 * -1 means no tab is selected yet. Because the field is static it outlives the activity, so
	 * onCreate resets it before the first click; otherwise setCurPoint(0) could be skipped as
	 * unchanged.
	 */
	public static int mCurSel = -1;
	private RadioButton fbHome, fbCategory, fbNews, fbShop, fbSetting;
	private HomeFragment homeFragment = new HomeFragment();
	private CateFragment cateFragment = new CateFragment();
	private CommentFragment commentFragment = new CommentFragment(); // 评论
	private MenDianListFragment shopFragment = new MenDianListFragment(); // 附近店铺
	private MoreFragment moreFragment = new MoreFragment(); // 更多
	private List<Fragment> fragmentList;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private ImageFetcher imageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are made anew below (the screen starts over on the home tab), so the
		// fragment manager is not handed the old ones to restore over them.
		super.onCreate(null);
		setContentView(R.layout.ent_main);

		fragmentManager = getSupportFragmentManager();

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, "entimg");
		// Gives the in-memory image cache a 0.25 size share. Fragments reach the fetcher through
		// getImageFetcher.
		cacheParams.setMemCacheSizePercent(0.25f);
		imageFetcher = new ImageFetcher(this, 100);
		imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mCurSel = -1; // 重置当前页
		// The list must exist before initFootBar, because its home click reaches toggleFragment.
		initFragmentList();
		initFootBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the header on return, for example to pick up a change to
		// HomeFragment.showSubBtn.
		showHeadTarget();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mCurSel is at least 0 here, because initFootBar clicked the home tab during onCreate.
		// Only the selected tab's fragment gets the result.
		Fragment f = fragmentList.get(mCurSel);
		if (f != null) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initFragmentList() {
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(homeFragment);
		fragmentList.add(cateFragment);
		fragmentList.add(commentFragment);
		fragmentList.add(shopFragment);
		fragmentList.add(moreFragment);
	}

	private void initFootBar() {
		fbHome = (RadioButton) findViewById(R.id.main_footbar_home);
		fbCategory = (RadioButton) findViewById(R.id.main_footbar_category);
		fbNews = (RadioButton) findViewById(R.id.main_footbar_news);
		fbShop = (RadioButton) findViewById(R.id.main_footbar_shop);
		fbSetting = (RadioButton) findViewById(R.id.main_footbar_setting);

		fbHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurPoint(SCROLL_VIEW_HOME);
			}
		});
		fbCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurPoint(SCROLL_VIEW_CATEGORY);
			}
		});
		fbNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurPoint(SCROLL_VIEW_NEWS);
			}
		});
		fbShop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurPoint(SCROLL_VIEW_MEMBER);
			}
		});
		fbSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurPoint(SCROLL_VIEW_ABOUT);
			}
		});
		// Selects the home tab at startup through the same click path a user takes.
		fbHome.performClick();
	}

	/**
	 * A repeat of the current tab is ignored. The index is stored first because the header, the
	 * fragment transaction and the footer states all read mCurSel.
	 */
	public void setCurPoint(int index) {
		if (mCurSel != index) {
			mCurSel = index;
			showHeadTarget();
			addFragmentToStack();
			setFootBtnChecked();
		}
	}

	/**
	 * Hides every header child, then shows the title and the left area with that area's children
	 * hidden. It then turns back on only what the current tab needs. Any exception, such as a
	 * missing view, is printed and stops the redraw at that point.
	 */
	private void showHeadTarget() {

		try {
			RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.main_relativelayout_header);
			TextView headTitle = (TextView) findViewById(R.id.main_head_title);

			int childCount = rl_head.getChildCount();
			for (int i = 0; i < childCount; i++) {
				rl_head.getChildAt(i).setVisibility(View.GONE);
			}
			headTitle.setVisibility(View.VISIBLE);

			LinearLayout ent_header_left = (LinearLayout) findViewById(R.id.ent_header_left);
			ent_header_left.setVisibility(View.VISIBLE);
			childCount = ent_header_left.getChildCount();
			for (int i = 0; i < childCount; i++) {
				ent_header_left.getChildAt(i).setVisibility(View.GONE);
			}

			if (mCurSel == SCROLL_VIEW_HOME) { // 主店
				headTitle.setText(UIHelper.getKeyword());
				Button btnGoBack = (Button) findViewById(R.id.btn_goback);
				Button btnShare = (Button) findViewById(R.id.btn_share);
				Button btnSubscribe = (Button) findViewById(R.id.btn_subscribe);
				btnGoBack.setVisibility(View.VISIBLE);
				btnShare.setVisibility(View.VISIBLE);
				
				btnSubscribe.setVisibility(HomeFragment.showSubBtn ? View.VISIBLE:View.GONE);
			} else if (mCurSel == SCROLL_VIEW_CATEGORY) { // 分类
				// The category header gets a back button only when a category name is set and
				// differs from the default category title. An empty name shows the default title
				// with no back button.
				if(StringUtils.isEmpty(CateFragment.cate_name)){
					headTitle.setText(R.string.main_navigation_o2o_catagory);
				}else{
					headTitle.setText(CateFragment.cate_name);
					if(!CateFragment.cate_name.equals(getString(R.string.main_navigation_o2o_catagory))){
						View btnGoBack = rl_head.findViewById(R.id.btn_goback);
						btnGoBack.setVisibility(View.VISIBLE);
					}
				}
			} else if (mCurSel == SCROLL_VIEW_NEWS) { // 留言
				headTitle.setText(R.string.comment_list);
				View comment = findViewById(R.id.btn_comment);
				comment.setVisibility(View.VISIBLE);
			} else if (mCurSel == SCROLL_VIEW_MEMBER) { // 附近门店
				headTitle.setText(R.string.nearby_shop);
			} else if (mCurSel == SCROLL_VIEW_ABOUT) { // 更多
				headTitle.setText(R.string.main_navigation_more);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets every footer button, so only the selected tab is checked, even when the selection came
	 * from code.
	 */
	private void setFootBtnChecked() {
		fbHome.setChecked(mCurSel == SCROLL_VIEW_HOME);
		fbCategory.setChecked(mCurSel == SCROLL_VIEW_CATEGORY);
		fbNews.setChecked(mCurSel == SCROLL_VIEW_NEWS);
		fbShop.setChecked(mCurSel == SCROLL_VIEW_MEMBER);
		fbSetting.setChecked(mCurSel == SCROLL_VIEW_ABOUT);
	}

	/**
	 * Adds the chosen fragment on its first use, and hides and shows the others in the same
	 * transaction. Choosing the more tab again after another tab reloads its data rather than
	 * adding it.
	 */
	private void addFragmentToStack() {
		fragmentTransaction = fragmentManager.beginTransaction();

		if (mCurSel == SCROLL_VIEW_HOME) {
			if (!homeFragment.isAdded())
				fragmentTransaction.add(R.id.fragment_container, homeFragment);
		} else if (mCurSel == SCROLL_VIEW_CATEGORY) {
			if (!cateFragment.isAdded())
				fragmentTransaction.add(R.id.fragment_container, cateFragment);
		} else if (mCurSel == SCROLL_VIEW_NEWS) {
			if (!commentFragment.isAdded())
				fragmentTransaction.add(R.id.fragment_container,
						commentFragment);
		} else if (mCurSel == SCROLL_VIEW_MEMBER) {
			if (!shopFragment.isAdded())
				fragmentTransaction.add(R.id.fragment_container, shopFragment);
		} else if (mCurSel == SCROLL_VIEW_ABOUT) {
			if (!moreFragment.isAdded()) {
				fragmentTransaction.add(R.id.fragment_container, moreFragment);
			} else {
				moreFragment.loadData();// 如果包含，则重新加载
			}
		}

		toggleFragment(fragmentTransaction);
		fragmentTransaction.commit();
	}

	/**
	 * A fragment added earlier in this same transaction is not yet isAdded, so it appears through
	 * the add and is skipped here. Every other added fragment that is visible is hidden, and the
	 * chosen one is shown if it was hidden.
	 */
	private void toggleFragment(FragmentTransaction transaction) {
		for (int i = 0; i < fragmentList.size(); i++) {
			Fragment fragment = fragmentList.get(i);
			if (i == mCurSel && fragment.isAdded() && fragment.isHidden()) {
				transaction.show(fragment);
			} else if (fragment != null && fragment.isAdded()
					&& fragment.isVisible()) {
				transaction.hide(fragment);
			}
		}
	}

	public ImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	/**
	 * Posting the click runs it on the UI thread after the current work, so callers on other
	 * threads, such as the page bridge, can use this method. The home case clicks at once and
	 * again when posted; the second click finds the tab already selected, and setCurPoint returns
	 * early.
	 */
	public void switchFragment(int index) {
		if (index == SCROLL_VIEW_HOME) {
			fbHome.performClick();
			fbHome.post(new Runnable() {

				@Override
				public void run() {
					fbHome.performClick();
				}
			});
		} else if (index == SCROLL_VIEW_CATEGORY) {
			fbCategory.post(new Runnable() {

				@Override
				public void run() {
					fbCategory.performClick();
				}
			});
		} else if (index == SCROLL_VIEW_NEWS) {
			fbNews.post(new Runnable() {

				@Override
				public void run() {
					fbNews.performClick();
				}
			});
			// When the comment fragment is already added, its onResume is called directly so that
			// its resume work runs again, for example after setCommentType.
			if (commentFragment.isAdded()) {
				commentFragment.onResume();
			}
		} else if (index == SCROLL_VIEW_MEMBER) {
			fbShop.post(new Runnable() {

				@Override
				public void run() {
					fbShop.performClick();
				}
			});
		} else if (index == SCROLL_VIEW_ABOUT) {
			fbSetting.post(new Runnable() {

				@Override
				public void run() {
					fbSetting.performClick();
				}
			});
		}
	}

	/**
	 * Only stores the type on the comment fragment; switchFragment(SCROLL_VIEW_NEWS) is what
	 * brings that tab up.
	 */
	public void setCommentType(int type) {
		commentFragment.setType(type);
	}

}
