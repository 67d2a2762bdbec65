/*
 * A mutable bag of public fields, filled by the caller and handed whole to SharePopMenu; nothing
 * in it checks values or sets defaults.
 */
package com.veldania.souyue.enterprise.api;

/**
 * What SharePopMenu shares inside the app (the digest area and Souyue friends): the news item
 * (by newsId when the server knows it, else by its fields) and the keyword page it belongs to.
 */
public class InternalShareContent {
	/** The text sent to friends. */
	public String content;
	public String keyword;
	/** The keyword page's srpId. */
	public String id;
	public String title;
	public String description;
	/**
	 * 0 until set; getShareMenu never sets it, nor id or imageUrls.
	 */
	public long newsId;
	public String sourceUrl;
	public StringBuffer imageUrls;
	public long publishDate;
	public String source;
}
