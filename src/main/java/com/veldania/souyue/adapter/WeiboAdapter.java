/*
 * Mixes three kinds of rows in one list: an item with a BoZhu becomes the blogger row, one with
 * hot topics becomes a joined topics row, and one with a Weibo becomes a post row. Only post rows
 * count for paging and can be clicked, so the offset sent for the next page skips the blogger and
 * topics rows.
 */
package com.veldania.souyue.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.veldania.souyue.R;
import com.veldania.souyue.module.BoZhu;
import com.veldania.souyue.module.HotTopic;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.module.Weibo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the weibo channel (微博搜索): the blogger (name, picture, newest post), the hot topics, then the
 * posts (text, source and date, first picture).
 */
public class WeiboAdapter extends SouyueAdapter {

	public WeiboAdapter(Context context) {
		super(context);
	}

	/** Only the posts came page by page from the server. */
	@Override
	protected int loadedCount() {
		// For example, a blogger row, a topics row and 10 posts give 10, so the next page starts
		// at 10 rather than 12.
		int n = 0;
		for (SearchResultItem item : datas)
			if (item.weibo() != null)
				n++;
		return n;
	}

	/** The blogger and topics rows only show; a post opens. */
	@Override
	public boolean isEnabled(int position) {
		// The base check comes first, so the load-more position never reaches datas.get.
		return super.isEnabled(position) && datas.get(position).weibo() != null;
	}

	@Override
	protected void bind(ViewHolder holder, SearchResultItem item) {
		BoZhu boZhu = item.boZhu();
		Weibo weibo = item.weibo();
		// The checks run in this order, so an item with both a blogger and a post shows as the
		// blogger row.
		if (boZhu != null) {
			show(holder.title, boZhu.user().name());
			show(holder.desc, boZhu.newWeibo() == null ? null : boZhu.newWeibo().content());
			showImage(holder, boZhu.user().image());
		} else if (item.hotTopics() != null) {
			List<String> titles = new ArrayList<String>();
			for (HotTopic topic : item.hotTopics())
				titles.add(topic.title());
			show(holder.title, context.getString(R.string.souyue_hot_topics));
			// Topic titles are joined with two spaces into a single description line.
			show(holder.desc, TextUtils.join("  ", titles));
		} else if (weibo != null) {
			show(holder.title, weibo.content());
			show(holder.info, info(weibo.source(), weibo.date()));
			// Uses the small form of the first picture; with no pictures the image hides.
			showImage(holder, weibo.image() != null && weibo.image().size() > 0 ? weibo.image().get(0).small() : null);
		}
	}
}
