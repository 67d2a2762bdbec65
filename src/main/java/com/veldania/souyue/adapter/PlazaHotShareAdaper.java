/*
 * Shows each shared article through the base article row, with its share count formatted by a
 * string resource.
 */
package com.veldania.souyue.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.souyue.R;
import com.veldania.souyue.module.PlazaShareBean;

/**
 * Rows of the plaza's hot share list: article and how often it was shared.
 */
public class PlazaHotShareAdaper extends PlazaBaseAdapter {

	public PlazaHotShareAdaper(Context context) {
		super(context);
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		PlazaShareBean item = (PlazaShareBean) getItem(position);
		// The count is passed as the format argument of plaza_count_share.
		return articleRow(item, context.getString(R.string.plaza_count_share, item.count()), convertView, parent);
	}
}
