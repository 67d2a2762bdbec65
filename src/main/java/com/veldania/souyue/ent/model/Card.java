/*
 * Holds a user's member card at a mall as a plain bean. It has snake_case properties and a
 * no-argument constructor, and its accessors mirror the field names.
 */
package com.veldania.souyue.ent.model;

/**
 * A member card of a mall for a user, as the ent server sends it (card.add, card.list).
 */
public class Card {

	private boolean is_new;
	private int card_set;
	private String card_no;
	private String company_name;
	private String company_logo;
	private long create_time;

	public boolean isIs_new() {
		return is_new;
	}

	public void setIs_new(boolean is_new) {
		this.is_new = is_new;
	}

	public int getCard_set() {
		return card_set;
	}

	public void setCard_set(int card_set) {
		this.card_set = card_set;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getCompany_logo() {
		return company_logo;
	}

	public void setCompany_logo(String company_logo) {
		this.company_logo = company_logo;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	/** The colour a card screen is shown in. */
	public enum CardColor {
		DEFAULT
	}
}
