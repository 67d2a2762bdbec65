/*
 * Shows each company with its title, description and first image through SouyueAdapter's shared
 * row.
 */
package com.veldania.souyue.adapter;

import android.content.Context;

import com.veldania.souyue.module.SearchResultItem;

import java.util.List;

/**
 * Rows of the recommended companies channel (推荐企业): name, description, logo.
 */
public class AdAdapter extends SouyueAdapter {

	public AdAdapter(Context context) {
		super(context);
	}

	/** Replaces the rows. */
	public void setDatas(List<SearchResultItem> list) {
		// clearDatas also resets hasMore, so no load-more row shows until setHasMoreItems is
		// called again.
		clearDatas();
		addMore(list);
	}

	@Override
	protected void bind(ViewHolder holder, SearchResultItem item) {
		show(holder.title, item.title());
		show(holder.desc, item.description());
		showImage(holder, firstImage(item));
	}
}
