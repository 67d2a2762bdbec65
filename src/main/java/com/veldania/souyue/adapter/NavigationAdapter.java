/*
 * Holds a keyword's NavigationBar channels and draws each one as a centred, padded TextView tab
 * whose background and text color come from resources. The list changes only through clearNavs and
 * addNavs, and neither method notifies observers.
 */
package com.veldania.souyue.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.module.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels (NavigationBar) of a keyword, one tab each, for OuterTabPageIndicator.
 */
public class NavigationAdapter extends BaseAdapter {
	private final Context context;
	private final List<NavigationBar> navs = new ArrayList<NavigationBar>();

	public NavigationAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the indicator itself.
	 */
	public void clearNavs() {
		navs.clear();
	}

	/**
	 * A null list is ignored, leaving the current tabs in place.
	 */
	public void addNavs(List<NavigationBar> list) {
		if (list != null)
			navs.addAll(list);
	}

	@Override
	public int getCount() {
		return navs.size();
	}

	@Override
	public NavigationBar getItem(int position) {
		return navs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift when the list is cleared and refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a TextView is reused; any other recycled view is replaced with a new tab.
		TextView tab = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tab.setText(getItem(position).title());
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// 12 dp in pixels: at density 2.0 this gives 24 px of side padding and 12 px above and
		// below.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tab.setPadding(pad, pad / 2, pad, pad / 2);
		tab.setBackgroundResource(R.drawable.nav_tab_bg);
		tab.setTextColor(context.getResources().getColorStateList(R.color.nav_tab_text));
		return tab;
	}
}
