/*
 * Binds all four parts of the shared SouyueAdapter row; each part hides itself when the item has
 * no value for it.
 */
package com.veldania.souyue.adapter;

import android.content.Context;

import com.veldania.souyue.module.SearchResultItem;

/**
 * Rows of an article channel: title, description, source and date, and the first image.
 */
public class CommonAdapter extends SouyueAdapter {

	public CommonAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bind(ViewHolder holder, SearchResultItem item) {
		show(holder.title, item.title());
		show(holder.desc, item.description());
		// Source and date are merged into one line by info; when both are absent the line is empty
		// and hidden.
		show(holder.info, info(item.source(), item.date()));
		showImage(holder, firstImage(item));
	}
}
