/*
 * Holds the pieces one share sends, filled through the constructor or setters and read back by
 * whatever performs the share.
 */
package com.veldania.souyue.content;

import android.graphics.Bitmap;

import java.io.File;

/**
 * What a share sends: title, text, link, picture (a bitmap, its URL, or a QR code file) and the
 * keyword it belongs to.
 */
public class ShareContent {
	private String title;
	private String url;
	private Bitmap image;
	private String content;
	private String picUrl;
	private String keyword;
	private File dimenImg;

	/**
	 * Leaves every field null until it is set.
	 */
	public ShareContent() {
	}

	/**
	 * Keyword and the QR code file stay null here; only their setters give them values.
	 */
	public ShareContent(String title, String url, Bitmap image, String content, String picUrl) {
		this.title = title;
		this.url = url;
		this.image = image;
		this.content = content;
		this.picUrl = picUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * No setter exists, so only the five-argument constructor gives a picture URL; otherwise it is
	 * null.
	 */
	public String getPicUrl() {
		return picUrl;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/** Marks a QR code share; nothing reads it. */
	public void setDimensionalcode(int dimensionalcode) {
	}

	public File getDimenImg() {
		return dimenImg;
	}

	/**
	 * The file is kept as given; nothing here reads or checks it.
	 */
	public void setDimenImg(File dimenImg) {
		this.dimenImg = dimenImg;
	}
}
