/*
 * Adds nothing to CommonAdapter's row binding.
 */
package com.veldania.souyue.adapter;

import android.content.Context;

/**
 * Rows of the blog search (博客搜索) channel: articles, shown as CommonAdapter shows them.
 */
public class BlogAdapter extends CommonAdapter {

	public BlogAdapter(Context context) {
		super(context);
	}
}
