/*
 * Extends the inherited keyword data with a target column and the post's text, all changeable
 * through setters. Http.selfCreateAdd flattens one item into form parameters whose keys match
 * these field names, adding the inherited keyword() and srpId(); a null title or content is sent
 * as an empty value and column_type as decimal text.
 */
package com.veldania.souyue.module;

/**
 * A user's own post to a keyword's column (weibo, forum or blog): where it goes and what it
 * says.
 */
public class SelfCreateItem extends GroupKeywordItem {
	private static final long serialVersionUID = 1L;
	private String md5;
	/**
	 * Keeps the underscore form of its request key, and its accessor and setter carry the same
	 * name.
	 */
	private String column_name;
	private long column_type;
	private String title;
	private String content;

	public String md5() {
		return md5;
	}

	public void md5_$eq(String md5) {
		this.md5 = md5;
	}

	public String column_name() {
		return column_name;
	}

	public void column_name_$eq(String column_name) {
		this.column_name = column_name;
	}

	public long column_type() {
		return column_type;
	}

	public void column_type_$eq(long column_type) {
		this.column_type = column_type;
	}

	public String title() {
		return title;
	}

	public void title_$eq(String title) {
		this.title = title;
	}

	public String content() {
		return content;
	}

	public void content_$eq(String content) {
		this.content = content;
	}
}
