/*
 * Holds a mall's company details as a plain bean: name, address, phone, logo, coordinates and card
 * setting.
 */
package com.veldania.souyue.ent.model;

/**
 * The mall's company information, as the ent server sends it (entinfo.get).
 */
public class Company {

	/** card_set value of a mall that gives out member cards. */
	public static final int CARD_IS_SET = 1;

	private String company_name;
	private String company_address;
	private String company_phone;
	private String company_logo;
	/**
	 * The coordinates are boxed, so they stay null when the answer leaves them out, which keeps
	 * them apart from a real 0.
	 */
	private Double lng;
	private Double lat;
	/**
	 * Compared with CARD_IS_SET to tell whether the mall gives out member cards.
	 */
	private int card_set;

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getCompany_address() {
		return company_address;
	}

	public void setCompany_address(String company_address) {
		this.company_address = company_address;
	}

	public String getCompany_phone() {
		return company_phone;
	}

	public void setCompany_phone(String company_phone) {
		this.company_phone = company_phone;
	}

	public String getCompany_logo() {
		return company_logo;
	}

	public void setCompany_logo(String company_logo) {
		this.company_logo = company_logo;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public int getCard_set() {
		return card_set;
	}

	public void setCard_set(int card_set) {
		this.card_set = card_set;
	}

}
