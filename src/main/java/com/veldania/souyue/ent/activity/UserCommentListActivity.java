/*
 * Shows the user's enterprise comments in three tabs (good, medium and bad), each a
 * CommentListFragment for one comment type. A ViewPager holds the fragments and a TabPageIndicator
 * draws the tab titles and icons. After the pager is set up, a request for the comment counts
 * rewrites the shared CONTENT titles and redraws the indicator. The activity also owns an
 * ImageFetcher with the "entimg" cache and hands it out through getmImageFetcher.
 */
package com.veldania.souyue.ent.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.veldania.souyue.R;
import com.veldania.souyue.ent.bitmap.ImageFetcher;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.JsonHttpResponseHandler;
import com.veldania.souyue.ent.ui.viewpagerindicator.IconPagerAdapter;
import com.veldania.souyue.ent.ui.viewpagerindicator.TabPageIndicator;

public class UserCommentListActivity extends BaseFragmentActivity {

	/**
	 * Static and changed when the counts arrive, so a later instance shows the last loaded counts,
	 * not 0, until its own request succeeds. The array index matches the tab position, as in ICONS
	 * and TYPES.
	 */
	private static String[] CONTENT = new String[] { "好评(0)", "中评(0)", "差评(0)", };
	private static final int[] ICONS = new int[] {
		R.drawable.ent_comment_good,
		R.drawable.ent_comment_medium,
		R.drawable.ent_comment_bad
	};
	/**
	 * Maps tab position to comment type code: tab 0 (good) is 1, tab 1 (medium) is 3, and tab 2
	 * (bad) is 2.
	 */
	private static final int[] TYPES = new int[] { 1, 3, 2 };
	private FragmentPagerAdapter adapter;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private ImageFetcher mImageFetcher;
	private TextView headTitle;
	private ImageButton btnGoBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ent_user_comment_list_tabs);
		// One fetcher with target size 100 and the "entimg" cache, shared through
		// getmImageFetcher.
		mImageFetcher = new ImageFetcher(this, 100);
        mImageFetcher.addImageCache(this, "entimg");
		adapter = new CommentFragmentAdapter(getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 3 covers all three tabs, so the pager keeps every comment fragment alive and
		// does not rebuild it when the user switches tabs.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		initHeadView();
		loadEntCommentCount();

	}
	
	private void initHeadView() {
		headTitle = (TextView) findViewById(R.id.activity_bar_title);
		headTitle.setText(R.string.my_ent_comment);
		headTitle.setVisibility(View.VISIBLE);
		btnGoBack = (ImageButton) findViewById(R.id.goBack);
		btnGoBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		btnGoBack.setVisibility(View.VISIBLE);
    }
	
	private void loadEntCommentCount() {
		HttpHelper.getUserCommentCount(new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				if(response != null) {
					// getIntValue gives 0 when a key is missing, so a partial response still
					// produces a title for every tab.
					CONTENT[0] = "好评("+response.getIntValue("goodCount")+")";
					CONTENT[1] = "中评("+response.getIntValue("normalCount")+")";
					CONTENT[2] = "差评("+response.getIntValue("badCount")+")";
					// The indicator reads the tab titles through getPageTitle, so it must be told
					// the data changed before it shows the new counts.
					indicator.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				System.out.println(content);
			}
		});
	}
	
	public ImageFetcher getmImageFetcher() {
		return mImageFetcher;
	}

	class CommentFragmentAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {
		public CommentFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each tab gets a new fragment for its TYPES code, marked as a user-comment list.
			return new CommentListFragment(TYPES[position], CommentListFragment.COMMENT_TYPE_USER);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
