/*
 * Keeps comments in a list that pages can be added to at either end, and shows each as a row with
 * nickname, formatted time and content. Adding always notifies the list view.
 */
package com.veldania.souyue.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.module.Commentary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of comments or answers: name, time and text.
 */
public class CommentaryAdapter extends BaseAdapter {
	private final Context context;
	private final List<Commentary> items = new ArrayList<Commentary>();

	public CommentaryAdapter(Context context) {
		this.context = context;
	}

	public void add(List<Commentary> list, boolean atTop) {
		// With atTop the whole page goes in at index 0 in its own order: adding [a,b] to [c] gives
		// [a,b,c].
		items.addAll(atTop ? 0 : items.size(), list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Commentary getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the comment's own id instead of the position, so ids stay stable when pages are
		// added at the top.
		return getItem(position).id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as-is, because every field is overwritten below.
		View row = convertView != null ? convertView
				: View.inflate(context, R.layout.commentary_item, null);
		Commentary c = getItem(position);
		((TextView) row.findViewById(R.id.tv_commentary_name)).setText(c.nickname());
		((TextView) row.findViewById(R.id.tv_commentary_date)).setText(
				new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(c.date())));
		((TextView) row.findViewById(R.id.tv_commentary_content)).setText(c.content());
		return row;
	}
}
