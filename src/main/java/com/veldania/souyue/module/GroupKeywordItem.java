/*
 * Serializable pair of a keyword and its srpId, with plain getters and setters and no checks.
 */
package com.veldania.souyue.module;

import java.io.Serializable;

/**
 * A keyword with its keyword page id (srpId), as the keyword page is opened for it.
 */
public class GroupKeywordItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String keyword;
	private String srpId;

	public String keyword() {
		return keyword;
	}

	/**
	 * Setter of keyword; null is accepted.
	 */
	public void keyword_$eq(String keyword) {
		this.keyword = keyword;
	}

	public String srpId() {
		return srpId;
	}

	public void srpId_$eq(String srpId) {
		this.srpId = srpId;
	}
}
