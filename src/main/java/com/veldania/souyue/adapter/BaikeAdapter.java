/*
 * Fills the shared SouyueAdapter row with only a title and a description; the info line and image
 * stay hidden.
 */
package com.veldania.souyue.adapter;

import android.content.Context;

import com.veldania.souyue.module.SearchResultItem;

/**
 * Rows of the encyclopedia channel (百科知识): an entry's title and text.
 */
public class BaikeAdapter extends SouyueAdapter {

	public BaikeAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bind(ViewHolder holder, SearchResultItem item) {
		show(holder.title, item.title());
		show(holder.desc, item.description());
	}
}
