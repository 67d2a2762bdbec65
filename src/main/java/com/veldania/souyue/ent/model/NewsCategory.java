/*
 * Holds a news category as a plain bean: its id and display name.
 */
package com.veldania.souyue.ent.model;

/**
 * A news category of the mall, as the ent server sends it (newscate.catelist).
 */
public class NewsCategory {

	private long cate_id;
	private String cate_name;

	public long getCate_id() {
		return cate_id;
	}

	public void setCate_id(long cate_id) {
		this.cate_id = cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

}
