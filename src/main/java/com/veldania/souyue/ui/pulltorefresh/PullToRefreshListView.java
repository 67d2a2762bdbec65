/*
 * Wraps a ListView for the pull-to-refresh base. The base gets its list from createRefreshableView
 * and calls isReadyForPull to decide whether a downward drag becomes a pull. The two setters pass
 * the adapter and the click listener straight to the inner list.
 */
package com.veldania.souyue.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that a pull from the top refreshes. Its one header row is the refresh header, so adapter
 * item i is list position i + 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		// The header is added before any adapter is set, with no data and not selectable, so it
		// cannot be tapped as an item.
		list.addHeaderView(headerView, null, false);
		return list;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		// A pull can start only when row 0, the header, is the first visible row.
		if (list.getFirstVisiblePosition() > 0)
			return false;
		View first = list.getChildAt(0);
		// An empty list with no child counts as being at the top. Otherwise the first child must
		// not be scrolled above the top padding.
		return first == null || first.getTop() >= list.getPaddingTop();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
