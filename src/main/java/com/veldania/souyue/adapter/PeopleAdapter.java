package com.veldania.souyue.adapter;

import android.content.Context;

import com.veldania.souyue.module.SearchResultItem;

/**
 * Rows of the related people channel (相关人物): name, who they are, picture.
 */
public class PeopleAdapter extends SouyueAdapter {

	public PeopleAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bind(ViewHolder holder, SearchResultItem item) {
		show(holder.title, item.title());
		show(holder.desc, item.description());
		showImage(holder, firstImage(item));
	}
}
