/*
 * Shows each self-created article through the base article row, with the nickname and the date
 * text as given.
 */
package com.veldania.souyue.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.souyue.module.PlazaSelfCreate;

/**
 * Rows of the plaza's self-created list: article, author and date.
 */
public class PlazaSelfCreateAdaper extends PlazaBaseAdapter {

	public PlazaSelfCreateAdaper(Context context) {
		super(context);
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		PlazaSelfCreate item = (PlazaSelfCreate) getItem(position);
		// The date is shown unconverted, unlike the hot event rows.
		return articleRow(item, item.nickname() + "  " + item.date(), convertView, parent);
	}
}
