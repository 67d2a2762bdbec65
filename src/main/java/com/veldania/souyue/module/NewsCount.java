/*
 * Serializable per-user counts of one article; the comment count has no setter.
 */
package com.veldania.souyue.module;

import java.io.Serializable;

/**
 * An article's counts for the current user: news id, comments, and whether it was upped and
 * favourited.
 */
public class NewsCount implements Serializable {
	private static final long serialVersionUID = 1L;
	private long newsId;
	private int commentsCount;
	private boolean hasUp;
	private boolean hasFavorited;

	public long newsId() {
		return newsId;
	}

	public void newsId_$eq(long newsId) {
		this.newsId = newsId;
	}

	public int commentsCount() {
		return commentsCount;
	}

	public boolean hasUp() {
		return hasUp;
	}

	/**
	 * Setter kept so the screen can flip the up state locally.
	 */
	public void hasUp_$eq(boolean hasUp) {
		this.hasUp = hasUp;
	}

	public boolean hasFavorited() {
		return hasFavorited;
	}

	public void hasFavorited_$eq(boolean hasFavorited) {
		this.hasFavorited = hasFavorited;
	}
}
