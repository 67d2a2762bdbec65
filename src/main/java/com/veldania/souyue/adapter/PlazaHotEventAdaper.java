/*
 * Shows a hot event's news items through the base article row, with source and converted date.
 * Tapping a row marks the item read, records its url in the read history, and opens
 * ReadabilityActivity with the item.
 */
package com.veldania.souyue.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.souyue.activity.ReadabilityActivity;
import com.veldania.souyue.db.ReadHistoryHelper;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.utils.StringUtils;

/**
 * Rows of a hot event's news; a row opens the article in the reader with the event's keyword.
 */
public class PlazaHotEventAdaper extends PlazaBaseAdapter {
	/** The hot event's keyword, given to the article opened. */
	public String keyword;

	public PlazaHotEventAdaper(Context context) {
		super(context);
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		final SearchResultItem item = (SearchResultItem) getItem(position);
		// The info line is the source, two spaces, then the converted date.
		View view = articleRow(item, item.source() + "  " + StringUtils.convertDate(item.date()), convertView, parent);
		view.setOnClickListener(v -> {
			// The keyword is copied onto the item at click time, so whatever the field holds then
			// travels with the article.
			item.keyword_$eq(keyword);
			item.hasRead_$eq(true);
			ReadHistoryHelper.getInstance().insert(item.url());
			// Redraws the list so the row shows its read color before the reader opens.
			notifyDataSetChanged();
			Intent intent = new Intent(context, ReadabilityActivity.class);
			intent.putExtra("searchResultItem", item);
			context.startActivity(intent);
		});
		return view;
	}
}
