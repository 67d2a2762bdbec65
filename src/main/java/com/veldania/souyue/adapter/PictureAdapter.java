package com.veldania.souyue.adapter;

import android.content.Context;

import com.veldania.souyue.module.SearchResultItem;

/**
 * Rows of the picture navigation channel (图片导航): a picture and its caption.
 */
public class PictureAdapter extends SouyueAdapter {

	public PictureAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bind(ViewHolder holder, SearchResultItem item) {
		show(holder.title, item.title());
		showImage(holder, firstImage(item));
	}
}
