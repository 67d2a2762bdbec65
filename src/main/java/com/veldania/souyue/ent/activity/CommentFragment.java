/*
 * Shows the mall's comments in three tabs, good, medium and bad, each a CommentListFragment for
 * one comment type, with counts fetched into the tab titles. The pager is built one message after
 * onActivityCreated. onResume then selects any tab asked for through setType and refreshes the
 * counts on the main thread. The title bar's comment button opens CommentActivity for a result,
 * and a RESULT_OK return reloads the counts and rebuilds every list.
 */
package com.veldania.souyue.ent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.veldania.souyue.R;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.JsonHttpResponseHandler;
import com.veldania.souyue.ent.ui.viewpagerindicator.IconPagerAdapter;
import com.veldania.souyue.ent.ui.viewpagerindicator.TabPageIndicator;

/**
 * The mall's comments tab: good, medium and bad tabs, each titled with its count
 * (getEntCommentCount) and holding a CommentListFragment of COMMENT_TYPE_ENT. The title bar's
 * comment button opens CommentActivity; a comment posted reloads counts and lists.
 */
public class CommentFragment extends Fragment {
	/**
	 * Request code matched in onActivityResult.
	 */
	public static final int REQUEST_COMMENT = 1;

	/**
	 * Icons are in tab order, matching TYPES and titles index by index.
	 */
	private static final int[] ICONS = new int[] { R.drawable.ent_comment_good, R.drawable.ent_comment_medium,
			R.drawable.ent_comment_bad };
	/** Comment types of the tabs, in tab order: good 1, medium 3, bad 2. */
	private static final int[] TYPES = new int[] { 1, 3, 2 };

	/**
	 * Titles start at zero counts and loadCount overwrites them in place.
	 */
	private final String[] titles = new String[] { "好评(0)", "中评(0)", "差评(0)" };
	/**
	 * The pager adapter fills these as it creates each page; entries stay null until then.
	 */
	private final CommentListFragment[] lists = new CommentListFragment[TYPES.length];
	private MainActivity mContext;
	private ViewPager pager;
	private TabPageIndicator indicator;
	/** The comment type whose tab to show (setType), 0 for none asked. */
	private volatile int type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ent_comment_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = (MainActivity) getActivity();
		mContext.findViewById(R.id.btn_comment).setOnClickListener(v -> mContext.startActivityForResult(new Intent(mContext, CommentActivity.class), REQUEST_COMMENT));
		// set up after this fragment's own transaction, which adds the pager's fragments' manager
		getView().post(() -> {
			pager = (ViewPager) getView().findViewById(R.id.comment_pager);
			// A limit of three keeps every tab's page alive, so once built, lists holds all three.
			pager.setOffscreenPageLimit(TYPES.length);
			pager.setAdapter(new CommentPagerAdapter(mContext.getSupportFragmentManager()));
			indicator = (TabPageIndicator) getView().findViewById(R.id.comment_indicator);
			indicator.setViewPager(pager);
			// Runs the resume work once the indicator exists, since an earlier onResume returned
			// early.
			onResume();
		});
	}

	/** Also called by MainActivity (from the page's script thread too): tabs change on the main thread. */
	@Override
	public void onResume() {
		super.onResume();
		// Before the pager is set up there is no indicator to change.
		if (indicator == null)
			return;
		indicator.post(() -> {
			showType();
			loadCount();
		});
	}

	/** The tab of this comment type (1 good, 3 medium, 2 bad) shows when the tab is next resumed. */
	public void setType(int type) {
		// The field is volatile because this may run on a different thread than showType.
		this.type = type;
	}

	private void showType() {
		// Example: setType(3) matches TYPES[1], so the medium tab is selected; an unknown type
		// selects nothing.
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i] == type)
				indicator.setCurrentItem(i);
		// Reset so the same tab is not forced again on the next resume.
		type = 0;
	}

	private void loadCount() {
		HttpHelper.getEntCommentCount(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				titles[0] = "好评(" + response.getIntValue("goodCount") + ")";
				titles[1] = "中评(" + response.getIntValue("normalCount") + ")";
				titles[2] = "差评(" + response.getIntValue("badCount") + ")";
				// Skips the refresh if a count arrives while no indicator exists.
				if (indicator != null)
					indicator.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_COMMENT || resultCode != Activity.RESULT_OK)
			return;
		loadCount();
		// Detaching and attaching a list rebuilds its view, which loads its first page again.
		FragmentManager fm = mContext.getSupportFragmentManager();
		FragmentTransaction detach = fm.beginTransaction();
		for (CommentListFragment f : lists)
			if (f != null)
				detach.detach(f);
		// Detach and attach go in separate commits, so each list's view is torn down and then
		// rebuilt.
		detach.commit();
		FragmentTransaction attach = fm.beginTransaction();
		for (CommentListFragment f : lists)
			if (f != null)
				attach.attach(f);
		attach.commit();
	}

	class CommentPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		CommentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each new fragment is recorded in lists, so onActivityResult can refresh it.
			lists[position] = new CommentListFragment(TYPES[position], CommentListFragment.COMMENT_TYPE_ENT);
			return lists[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index];
		}

		@Override
		public int getCount() {
			return TYPES.length;
		}
	}
}
