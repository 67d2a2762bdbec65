/*
 * Binds a list of MoreItem tiles to a grid, giving each tile its item's background, icon, text and
 * click listener.
 */
package com.veldania.souyue.ent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.model.MoreItem;

import java.util.List;

/**
 * The tiles of the mall's "more" tab: icon and text on the item's background; a tap runs the item's listener.
 */
public class GridViewMoreAdapter extends BaseAdapter {
	private final Context context;
	private final List<MoreItem> items;

	public GridViewMoreAdapter(Context context, List<MoreItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MoreItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is offered.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.ent_more_grid_item, parent, false);
		MoreItem item = items.get(position);
		convertView.setBackgroundResource(item.getBackground());
		((ImageView) convertView.findViewById(R.id.more_item_icon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.more_item_text)).setText(item.getText());
		// The listener is set again on every bind, so a recycled tile runs the listener of the
		// item it now shows, not the one it showed before.
		convertView.setOnClickListener(item.getListener());
		return convertView;
	}
}
