/*
 * Shows ranked articles through the base article row, with a count formatted by a string resource
 * chosen when the adapter is built.
 */
package com.veldania.souyue.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.souyue.R;
import com.veldania.souyue.module.PlazaUpBean;

/**
 * Rows of a plaza ranking: article and its count (praises unless another label is given).
 */
public class PlazaUpAdaper extends PlazaBaseAdapter {
	/**
	 * A string resource id taking the count as its format argument; it is fixed for the adapter's
	 * lifetime.
	 */
	private final int countLabel;

	public PlazaUpAdaper(Context context) {
		// The one-argument form uses plaza_count_up.
		this(context, R.string.plaza_count_up);
	}

	public PlazaUpAdaper(Context context, int countLabel) {
		super(context);
		this.countLabel = countLabel;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		PlazaUpBean item = (PlazaUpBean) getItem(position);
		return articleRow(item, context.getString(countLabel, item.count()), convertView, parent);
	}
}
