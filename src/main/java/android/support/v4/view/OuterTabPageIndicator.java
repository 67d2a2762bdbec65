/*
 * Builds a horizontally scrolling row of tab views from an Adapter and tracks which one is
 * selected. setViewAdapter stores the adapter and rebuilds the row; each tab's click notifies the
 * listener with its index, then calls setCurrentItem. currentItem outlives rebuilds, so the
 * selection is reapplied to the new tabs.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.veldania.souyue.ui.TabPageIndicator;

/**
 * The app's own horizontal tab strip (not part of the support library): one tab per adapter
 * item; a tap reports the tab to the listener, then makes it the current one.
 */
public class OuterTabPageIndicator extends HorizontalScrollView {
	private final LinearLayout tabLayout;
	private Adapter adapter;
	private TabPageIndicator.OnTabReselectedListener listener;
	private int currentItem = -1;

	public OuterTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		// The inner LinearLayout is the scroll view's only child; its wrap_content width lets the
		// row grow past the screen and scroll.
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewAdapter(Adapter adapter) {
		this.adapter = adapter;
		notifyDataSetChanged();
	}

	public void setOnTabReselectedListener(TabPageIndicator.OnTabReselectedListener listener) {
		this.listener = listener;
	}

	/** Rebuilds the tabs from the adapter. */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			View tab = adapter.getView(i, null, tabLayout);
			tab.setFocusable(true);
			tab.setOnClickListener(v -> {
				if (listener != null)
					listener.onTabReselected(index);
				setCurrentItem(index);
			});
			tabLayout.addView(tab);
		}
		// Reapplies the remembered selection; if the adapter now has fewer items, the index is out
		// of range and no tab is selected or scrolled to.
		setCurrentItem(currentItem);
	}

	/** -1 selects no tab. */
	public void setCurrentItem(int item) {
		currentItem = item;
		for (int i = 0; i < tabLayout.getChildCount(); i++)
			tabLayout.getChildAt(i).setSelected(i == item);
		if (item >= 0 && item < tabLayout.getChildCount()) {
			final View tab = tabLayout.getChildAt(item);
			// Posted so the tab's position and width are read after layout. Example: tab left 300,
			// width 100, strip width 500 gives scroll x 300 - 200 = 100, which centres the tab.
			post(() -> smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0));
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}
}
