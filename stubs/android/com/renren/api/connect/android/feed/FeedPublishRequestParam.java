/*
 * Stand-in for the Renren Connect Android SDK's FeedPublishRequestParam: a feed to publish.
 */
package com.renren.api.connect.android.feed;

public class FeedPublishRequestParam {
	final String name, description, url, imageUrl, message;

	public FeedPublishRequestParam(String name, String description, String url, String imageUrl,
			String message) {
		this.name = name;
		this.description = description;
		this.url = url;
		this.imageUrl = imageUrl;
		this.message = message;
	}
}
