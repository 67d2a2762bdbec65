/*
 * Serves the reader's article pages from a caller-owned list of WebViewFragments, one per
 * position.
 */
package com.veldania.souyue.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.veldania.souyue.fragment.WebViewFragment;

import java.util.List;

/**
 * The reader's pages: one WebViewFragment per article.
 */
public class WebViewFragmentPagerAdapter extends FragmentPagerAdapter {
	private final List<WebViewFragment> fragments;

	public WebViewFragmentPagerAdapter(FragmentManager fm, List<WebViewFragment> fragments) {
		super(fm);
		// The list is stored by reference, so the caller's later changes show through getItem and
		// getCount.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
