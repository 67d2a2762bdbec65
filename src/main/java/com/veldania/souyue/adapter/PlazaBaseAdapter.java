/*
 * Holds the rows of a plaza list as plain objects, so each subclass can cast them to its own bean
 * type. Paging works through getView: when the last row is drawn, more may follow and no request
 * is pending, it calls loadDataMore with the current count. The loading flag stays set until
 * addAll or loadMoreFailed clears it. articleRow is a shared row builder for the subclasses whose
 * items are SearchResultItems.
 */
package com.veldania.souyue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.activity.LoadingDataListener;
import com.veldania.souyue.module.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the plaza adapters: holds the rows, adds pages, and asks its LoadingDataListener for the
 * page after its items when the last row shows and more may follow.
 */
public abstract class PlazaBaseAdapter extends BaseAdapter {
	/** Items in a full page; a shorter page is the last. */
	public static final int PAGE_SIZE = 10;
	protected final Context context;
	/**
	 * Typed as Object because subclasses store different bean types; getItemView casts them back.
	 */
	protected final List<Object> datas = new ArrayList<Object>();
	private LoadingDataListener loadingDataListener;
	/**
	 * False until setHasMore is called, so a list never pages on its own.
	 */
	private boolean hasMore;
	/**
	 * Blocks repeated requests while the last row is redrawn during one pending load.
	 */
	private boolean loading;

	public PlazaBaseAdapter(Context context) {
		this.context = context;
	}

	public void setLoadingDataListener(LoadingDataListener listener) {
		loadingDataListener = listener;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/** A page request failed: the last row may ask again. */
	public void loadMoreFailed() {
		loading = false;
	}

	/** Adds a page; clear replaces the rows (a first page). */
	public void addAll(List<?> list, boolean clear) {
		if (clear)
			datas.clear();
		if (list != null)
			datas.addAll(list);
		// Clearing the flag here lets the next time the last row shows request the following page.
		loading = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getItemView(position, convertView, parent);
		// For example, with 10 rows the request fires while drawing position 9, only if hasMore is
		// set and no request is pending.
		if (position == datas.size() - 1 && hasMore && !loading && loadingDataListener != null) {
			loading = true;
			// The offset is the number of rows held, so after 10 rows the next page starts at 10.
			loadingDataListener.loadDataMore(datas.size(), null);
		}
		return view;
	}

	/**
	 * Builds the row for position; getView adds the paging check around it.
	 */
	protected abstract View getItemView(int position, View convertView, ViewGroup parent);

	/** An article row: title (grey once read), description and a line of info. */
	protected View articleRow(SearchResultItem item, String info, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.plaza_list_item, parent, false);
		TextView title = (TextView) view.findViewById(R.id.plaza_item_title);
		title.setText(item.title());
		// Read state picks between two resource colors each time the row is bound, so a recycled
		// row takes the current item's color.
		title.setTextColor(context.getResources().getColor(
				item.hasRead() ? R.color.plaza_item_read : R.color.plaza_item_unread));
		((TextView) view.findViewById(R.id.plaza_item_desc)).setText(item.description());
		((TextView) view.findViewById(R.id.plaza_item_info)).setText(info);
		return view;
	}
}
