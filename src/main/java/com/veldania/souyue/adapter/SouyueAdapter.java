/*
 * Base adapter for a keyword's channel lists. Items live in datas. getCount adds one trailing
 * load-more row while hasMore is set, and drawing that row calls loadDataMore with loadedCount()
 * once per pending request. getView resets every part of a row to hidden and lets a subclass's
 * bind show what its item has, then colors the text by read state. addDatas and addMore end a
 * pending request and notify the list; isRefresh makes the next addDatas replace the items.
 */
package com.veldania.souyue.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.veldania.souyue.R;
import com.veldania.souyue.activity.LoadingDataListener;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the keyword page's channel adapters: the channel's items in one row layout (image, title,
 * description, info line), greyed once read; while the channel has more, a last "loading" row whose
 * showing asks the LoadingDataListener for the items after these; the channel's update time.
 * Each category's adapter fills the row with what its items carry.
 */
public abstract class SouyueAdapter extends BaseAdapter {

	/** A row's views and its item (the load-more row has none). */
	public static class ViewHolder {
		/**
		 * Lets click handlers find the item from the row's tag.
		 */
		public SearchResultItem searchResultItem;
		public TextView title;
		public TextView desc;
		public TextView info;
		public ImageView image;
	}

	protected final Context context;
	protected final List<SearchResultItem> datas = new ArrayList<SearchResultItem>();
	/** Set before a pull-down refresh: the next addDatas replaces the items. */
	public boolean isRefresh;
	/**
	 * When false, showImage hides every image, whatever the url.
	 */
	protected boolean imgAble = true;
	/**
	 * hasMore controls whether the load-more row exists; loading keeps that row from asking again
	 * until the next page or clearDatas arrives.
	 */
	private boolean hasMore, loading;
	/**
	 * Stored only for callers through its getter and setter; this class never reads it.
	 */
	private String channelTime;
	private LoadingDataListener loadingDataListener;

	public SouyueAdapter(Context context) {
		this.context = context;
	}

	public void setImgAble(boolean imgAble) {
		this.imgAble = imgAble;
	}

	public void setLoadingDataListener(LoadingDataListener listener) {
		loadingDataListener = listener;
	}

	public void setHasMoreItems(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setChannelTime(String time) {
		channelTime = time;
	}

	public String getChannelTime() {
		return channelTime;
	}

	/** A first page (or, after isRefresh, the refreshed one). */
	public void addDatas(List<SearchResultItem> list) {
		// The flag applies to one call only, so later pages are appended.
		if (isRefresh) {
			datas.clear();
			isRefresh = false;
		}
		addMore(list);
	}

	/** The next page. */
	public void addMore(List<SearchResultItem> list) {
		if (list != null)
			datas.addAll(list);
		// Lets the load-more row request again on its next draw.
		loading = false;
		notifyDataSetChanged();
	}

	public void clearDatas() {
		datas.clear();
		// Also removes the load-more row until setHasMoreItems(true) is called.
		hasMore = false;
		loading = false;
	}

	public int dataSize() {
		return datas.size();
	}

	public List<SearchResultItem> getDatas() {
		return datas;
	}

	/** How many of the items came from the server (the start of the next page). */
	protected int loadedCount() {
		// Subclasses override this when some rows did not come from paging.
		return datas.size();
	}

	@Override
	public int getCount() {
		// For example, 20 items with more pending gives 21 rows, the last being the load-more row.
		return datas.size() + (hasMore ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// The load-more position has no item and returns null.
		return position < datas.size() ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, so a recycled load-more view is never handed to an item row, or the other way
		// round.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < datas.size() ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		// The load-more row cannot be clicked.
		return position < datas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= datas.size()) {
			View more = convertView != null ? convertView
					: LayoutInflater.from(context).inflate(R.layout.souyue_load_more, parent, false);
			// Fires only on the first draw of the load-more row per pending page.
			if (!loading && loadingDataListener != null) {
				loading = true;
				loadingDataListener.loadDataMore(loadedCount(), null);
			}
			return more;
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.souyue_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.souyue_item_title);
			holder.desc = (TextView) convertView.findViewById(R.id.souyue_item_desc);
			holder.info = (TextView) convertView.findViewById(R.id.souyue_item_info);
			holder.image = (ImageView) convertView.findViewById(R.id.souyue_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchResultItem item = datas.get(position);
		holder.searchResultItem = item;
		// Reset first, because recycled views keep the previous item's visibility and text; bind
		// shows only what it sets.
		show(holder.title, null);
		show(holder.desc, null);
		show(holder.info, null);
		showImage(holder, null);
		bind(holder, item);
		// Read items use the lighter grey for both title and description.
		holder.title.setTextColor(item.hasRead() ? 0xFF8D8D8D : 0xFF303030);
		holder.desc.setTextColor(item.hasRead() ? 0xFF8D8D8D : 0xFF5C5C5C);
		return convertView;
	}

	/** Fills the row with what the item carries (views start hidden). */
	protected abstract void bind(ViewHolder holder, SearchResultItem item);

	/** Shows the text, or hides the view when there is none. */
	protected static void show(TextView view, CharSequence text) {
		view.setText(text);
		// Both the visibility and the text are set on every call, so a recycled view never keeps
		// stale state.
		view.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/** Shows the image when images are on and there is one. */
	protected void showImage(ViewHolder holder, String url) {
		// Images also need an Activity context, because AQuery is built from one here.
		boolean shown = imgAble && !StringUtils.isEmpty(url) && context instanceof Activity;
		holder.image.setVisibility(shown ? View.VISIBLE : View.GONE);
		if (shown)
			new AQuery((Activity) context).id(holder.image).image(url, true, true);
	}

	protected static String firstImage(SearchResultItem item) {
		// A null or empty image list gives null, which hides the image.
		return item.image() != null && item.image().size() > 0 ? item.image().get(0) : null;
	}

	/** "source  date", the date (ms) written out. */
	protected static String info(String source, String date) {
		// For example, source "A" and no date give "A"; no source with a date gives the converted
		// date alone, because trim drops the joining spaces.
		String d = StringUtils.isEmpty(date) ? "" : StringUtils.convertDate(date);
		return ((source == null ? "" : source) + "  " + d).trim();
	}
}
