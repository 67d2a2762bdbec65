/*
 * Adds nothing to CommonAdapter's row binding.
 */
package com.veldania.souyue.adapter;

import android.content.Context;

/**
 * Rows of the forum search (论坛搜索) channel: articles, shown as CommonAdapter shows them.
 */
public class ForumAdapter extends CommonAdapter {

	public ForumAdapter(Context context) {
		super(context);
	}
}
