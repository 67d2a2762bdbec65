/*
 * Uses the description as the title line and puts the source, prefixed with a dash, in the info
 * line.
 */
package com.veldania.souyue.adapter;

import android.content.Context;

import com.veldania.souyue.module.SearchResultItem;

/**
 * Rows of the quotes channel (名人名言): the saying and who said it.
 */
public class MingYanAdapter extends SouyueAdapter {

	public MingYanAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bind(ViewHolder holder, SearchResultItem item) {
		show(holder.title, item.description());
		// With no source the info line hides; a source of X shows "—— X".
		show(holder.info, item.source() == null ? null : "—— " + item.source());
	}
}
