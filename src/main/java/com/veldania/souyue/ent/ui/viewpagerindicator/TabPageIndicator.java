/*
 * Builds one TextView tab per adapter page inside a LinearLayout held by this horizontal scroll
 * view, and keeps the tabs and the ViewPager pointing at the same page both ways. setViewPager
 * must be called once with a pager that already has an adapter, since it registers as the page
 * listener and builds the tabs at once. notifyDataSetChanged throws the tabs away and rebuilds
 * them, keeping the selected index. setCurrentItem moves the pager and colours the tabs;
 * onPageSelected calls it back when the user pages.
 */
package com.veldania.souyue.ent.ui.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager: one tab per page with the adapter's page title (and icon when
 * the adapter is an IconPagerAdapter); a tap selects the page, paging selects the tab.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	/**
	 * The scroll view's only child; tabs get weight 1 each, so they share its width equally.
	 */
	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Kept across rebuilds and clamped to the new page count in notifyDataSetChanged.
	 */
	private int selectedIndex;
	private boolean dynamicTabFontSize;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport lets the weighted tabs stretch across the whole width when they fit.
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		// This setter keeps a single listener, so it replaces any page listener set on the pager
		// before.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/** Whether the tabs' text gets smaller as there are more tabs (16sp up to 3 tabs, then 14sp, 12sp from 5). */
	public void setDynamicTabFontSize(boolean dynamic) {
		dynamicTabFontSize = dynamic;
		// Before setViewPager there is nothing to rebuild; the flag is used on the next rebuild.
		if (viewPager != null)
			notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the adapter's titles and icons. */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		IconPagerAdapter icons = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(8, 16, 8, 16);
			if (dynamicTabFontSize)
				tab.setTextSize(adapter.getCount() <= 3 ? 16 : adapter.getCount() == 4 ? 14 : 12);
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			if (icons != null && icons.getIconResId(i) != 0)
				tab.setCompoundDrawablesWithIntrinsicBounds(icons.getIconResId(i), 0, 0, 0);
			// Each tab keeps its own index in the final local, so a tap selects its own page.
			tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// The selection is clamped: 3 pages with index 5 gives 2; 0 pages gives -1, which max then
		// raises to 0.
		if (selectedIndex >= adapter.getCount())
			selectedIndex = adapter.getCount() - 1;
		setCurrentItem(Math.max(selectedIndex, 0));
	}

	public void setCurrentItem(int item) {
		selectedIndex = item;
		// The pager is moved only when it shows another page, so the onPageSelected callback does
		// not start the same update again.
		if (viewPager.getCurrentItem() != item)
			viewPager.setCurrentItem(item);
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			View tab = tabLayout.getChildAt(i);
			tab.setSelected(i == item);
			// The selected tab is red with white text, the others light grey with dark grey text.
			tab.setBackgroundColor(i == item ? 0xFFC0392B : 0xFFEEEEEE);
			((TextView) tab).setTextColor(i == item ? 0xFFFFFFFF : 0xFF333333);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
