/*
 * Puts the raw date text in the info line, unlike info(), which converts it. Title and description
 * fill the other lines, and there is no image.
 */
package com.veldania.souyue.adapter;

import android.content.Context;

import com.veldania.souyue.module.SearchResultItem;

/**
 * Rows of the history channel (历史事件): when, what, and a line about it.
 */
public class HistoryAdapter extends SouyueAdapter {

	public HistoryAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bind(ViewHolder holder, SearchResultItem item) {
		// The unconverted date string is shown as given.
		show(holder.info, item.date());
		show(holder.title, item.title());
		show(holder.desc, item.description());
	}
}
