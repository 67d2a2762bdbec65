/*
 * Shows the plaza home categories with their title and description, loaded once from the
 * constructor.
 */
package com.veldania.souyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.module.PlazaHome;

import java.util.List;

/**
 * The plaza home's category rows.
 */
public class PlazaHomeListAdapter extends PlazaBaseAdapter {

	public PlazaHomeListAdapter(Context context, List<PlazaHome.PlazaCate> cates) {
		super(context);
		// hasMore is never set here, so the base never asks for more pages.
		addAll(cates, true);
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		// The base stores Object, so the category type is restored by a cast.
		PlazaHome.PlazaCate cate = (PlazaHome.PlazaCate) getItem(position);
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.plaza_home_list_item, parent, false);
		((TextView) view.findViewById(R.id.plaza_home_item_title)).setText(cate.title);
		((TextView) view.findViewById(R.id.plaza_home_item_desc)).setText(cate.description);
		return view;
	}
}
