/*
 * Adds the fields of one listed item to the inherited keyword data, each read through an accessor
 * of the same name. Only title, url, description, date, source, image, hasRead, weibo, boZhu and
 * hotTopics have setters; the rest change only when filled from outside. image starts as an empty
 * list, while user, weibo, boZhu, hotTopics and the strings start null and the numbers at 0.
 */
package com.veldania.souyue.module;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a search result or news list (article, Q&A, weibo row...). Fields are named as the JSON keys.
 */
public class SearchResultItem extends GroupKeywordItem {
	private static final long serialVersionUID = 1L;
	private long id;
	private String title;
	private String url;
	private String description;
	private String date;
	private String source;
	/**
	 * Starts empty so image() returns a list before anything is set; image_$eq replaces the list
	 * itself and can put null back.
	 */
	private List<String> image = new ArrayList<String>();
	private String bigImgUrl;
	/**
	 * Holds its value as a boolean even though the name starts with "is", and the accessor keeps
	 * the same name.
	 */
	private boolean isFocus;
	private long pushId;
	private boolean hasRead;
	private String md5;
	private String kid;
	private int sameAskCount;
	private int answerCount;
	/**
	 * An int rather than a boolean, so callers compare it with numbers.
	 */
	private int isOriginal;
	private User user;
	private Weibo weibo;
	private BoZhu boZhu;
	/**
	 * Null until set; unlike image it has no empty default.
	 */
	private List<HotTopic> hotTopics;

	public long id() {
		return id;
	}

	public String title() {
		return title;
	}

	public void title_$eq(String title) {
		this.title = title;
	}

	public String url() {
		return url;
	}

	public void url_$eq(String url) {
		this.url = url;
	}

	public String description() {
		return description;
	}

	public void description_$eq(String description) {
		this.description = description;
	}

	public String date() {
		return date;
	}

	public void date_$eq(String date) {
		this.date = date;
	}

	public String source() {
		return source;
	}

	public void source_$eq(String source) {
		this.source = source;
	}

	public List<String> image() {
		return image;
	}

	public void image_$eq(List<String> image) {
		this.image = image;
	}

	public String bigImgUrl() {
		return bigImgUrl;
	}

	public boolean isFocus() {
		return isFocus;
	}

	public long pushId() {
		return pushId;
	}

	public boolean hasRead() {
		return hasRead;
	}

	/**
	 * hasRead is the only boolean here with a setter.
	 */
	public void hasRead_$eq(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public String md5() {
		return md5;
	}

	public String kid() {
		return kid;
	}

	public int sameAskCount() {
		return sameAskCount;
	}

	public int answerCount() {
		return answerCount;
	}

	public int isOriginal() {
		return isOriginal;
	}

	public User user() {
		return user;
	}

	public Weibo weibo() {
		return weibo;
	}

	public void weibo_$eq(Weibo weibo) {
		this.weibo = weibo;
	}

	public BoZhu boZhu() {
		return boZhu;
	}

	public void boZhu_$eq(BoZhu boZhu) {
		this.boZhu = boZhu;
	}

	public List<HotTopic> hotTopics() {
		return hotTopics;
	}

	public void hotTopics_$eq(List<HotTopic> hotTopics) {
		this.hotTopics = hotTopics;
	}
}
