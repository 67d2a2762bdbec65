/*
 * Binds each News to a grid cell showing its title and picture, and makes a tap on the cell open
 * that news item by id. Pictures load through the activity's image fetcher, which must already
 * exist when the grid first draws.
 */
package com.veldania.souyue.ent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.activity.EntNewsActivity;
import com.veldania.souyue.ent.http.AppRestClient;
import com.veldania.souyue.ent.model.News;
import com.veldania.souyue.ent.ui.UIHelper;

import java.util.List;

/**
 * The news grid: picture and title of each news item; a tap opens the news page.
 */
public class GridViewNewsAdapter extends BaseAdapter {

	private final EntNewsActivity activity;
	private final List<News> newsList;

	public GridViewNewsAdapter(EntNewsActivity activity, List<News> newsList) {
		this.activity = activity;
		this.newsList = newsList;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The server's news_id serves as the row id, so a ListView sees the same id for the same
		// news item across refreshes.
		return newsList.get(position).getNews_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is, and every field below is set again for the current
		// position.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.ent_news_gridview_item, parent, false);
		}
		final News news = newsList.get(position);
		((TextView) convertView.findViewById(R.id.news_title)).setText(news.getTitle());
		// The image name goes through AppRestClient.getImageUrl before loading. Because the
		// fetcher remembers the last URL asked for each view, a recycled cell never ends up with a
		// late download meant for its previous item.
		activity.getmImageFetcher().loadImage(AppRestClient.getImageUrl(news.getImg()),
				(ImageView) convertView.findViewById(R.id.news_img));
		// The listener is replaced on every bind, so a recycled cell opens the news of its current
		// position and not the news it showed before.
		convertView.setOnClickListener(v -> UIHelper.showNews(activity, news.getNews_id()));
		return convertView;
	}
}
