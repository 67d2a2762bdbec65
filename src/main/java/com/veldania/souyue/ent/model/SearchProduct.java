/*
 * Plain holder of one product: id, name, price and image string, each with a getter and setter and
 * no checks.
 */
package com.veldania.souyue.ent.model;

/**
 * A product in a category's product list, as the ent server sends it (goods.list, goods.get).
 */
public class SearchProduct {

	private long gd_id;
	private String gd_name;
	/**
	 * A primitive double, so a product whose price was never set reads as 0.0.
	 */
	private double price;
	private String img;

	public long getGd_id() {
		return gd_id;
	}

	public void setGd_id(long gd_id) {
		this.gd_id = gd_id;
	}

	public String getGd_name() {
		return gd_name;
	}

	public void setGd_name(String gd_name) {
		this.gd_name = gd_name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

}
