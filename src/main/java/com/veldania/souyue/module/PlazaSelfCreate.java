/*
 * A search result item that also carries its author's nickname, read-only.
 */
package com.veldania.souyue.module;

/**
 * A row of the plaza's self-created list: an article and its author.
 */
public class PlazaSelfCreate extends SearchResultItem {
	private static final long serialVersionUID = 1L;
	private String nickname;

	public String nickname() {
		return nickname;
	}
}
