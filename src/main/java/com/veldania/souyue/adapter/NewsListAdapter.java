package com.veldania.souyue.adapter;

import android.content.Context;

/**
 * Rows of the news search (新闻搜索) channel: articles, shown as CommonAdapter shows them.
 */
public class NewsListAdapter extends CommonAdapter {

	public NewsListAdapter(Context context) {
		super(context);
	}
}
