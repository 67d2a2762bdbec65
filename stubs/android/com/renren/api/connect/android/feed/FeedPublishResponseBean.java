/*
 * Stand-in for the Renren Connect Android SDK's FeedPublishResponseBean: the published feed's id.
 */
package com.renren.api.connect.android.feed;

public class FeedPublishResponseBean {
	final long postId;

	public FeedPublishResponseBean(long postId) {
		this.postId = postId;
	}
}
