/*
 * Fills the shared SouyueAdapter row with the site title and its url as the description.
 */
package com.veldania.souyue.adapter;

import android.content.Context;

import com.veldania.souyue.module.SearchResultItem;

/**
 * Rows of the web site channel (网站订阅): the site's name and address.
 */
public class WebNavAdapter extends SouyueAdapter {

	public WebNavAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bind(ViewHolder holder, SearchResultItem item) {
		show(holder.title, item.title());
		show(holder.desc, item.url());
	}
}
