/*
 * Same screen and send flow as SendWeiboActivity; only its layout has a title field, which makes a
 * title required.
 */
package com.veldania.souyue.activity;

import com.veldania.souyue.R;

/**
 * Writes a forum or blog post (title and text) to a keyword's column (extra "selfCreateItem").
 */
public class SendBlogActivity extends SendWeiboActivity {

	@Override
	protected int layoutId() {
		return R.layout.send_blog;
	}
}
