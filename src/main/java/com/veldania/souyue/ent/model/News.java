/*
 * Holds a news item as a plain bean. GridViewNewsAdapter uses news_id as the row id and tap
 * target, and passes img through AppRestClient.getImageUrl.
 */
package com.veldania.souyue.ent.model;

/**
 * A news item of the mall, as the ent server sends it (news.list, news.get).
 */
public class News {

	private long news_id;
	private String title;
	private String img;

	public long getNews_id() {
		return news_id;
	}

	public void setNews_id(long news_id) {
		this.news_id = news_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

}
