/*
 * Adds nothing to CommonAdapter's row binding.
 */
package com.veldania.souyue.adapter;

import android.content.Context;

/**
 * Rows of the digest (精华区) channel: articles, shown as CommonAdapter shows them.
 */
public class RecommendAdapter extends CommonAdapter {

	public RecommendAdapter(Context context) {
		super(context);
	}
}
