/*
 * Adds nothing to CommonAdapter's row binding.
 */
package com.veldania.souyue.adapter;

import android.content.Context;

/**
 * Rows of the video search (视频搜索); the image is the video's picture channel: articles, shown as CommonAdapter shows them.
 */
public class VideosAdapter extends CommonAdapter {

	public VideosAdapter(Context context) {
		super(context);
	}
}
