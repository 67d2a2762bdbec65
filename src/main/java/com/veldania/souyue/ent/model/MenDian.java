/*
 * Holds a mall's store as a plain bean. ListViewMenDianAdapter shows its name, address and
 * distance, and passes mendian_id to MenDianActivity.
 */
package com.veldania.souyue.ent.model;

/**
 * A store of the mall, as the ent server sends it (mendian.list, mendian.get).
 */
public class MenDian {

	private long mendian_id;
	private String name;
	/**
	 * The list adapter loads this value as the image URL directly, and shows a default picture
	 * when it is null or empty.
	 */
	private String img;
	private String phone;
	private String address;
	private double lng;
	private double lat;
	/** Metres from the user's location; absent (null) when the list was asked without one. */
	private Long distance;

	public long getMendian_id() {
		return mendian_id;
	}

	public void setMendian_id(long mendian_id) {
		this.mendian_id = mendian_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public Long getDistance() {
		return distance;
	}

	public void setDistance(Long distance) {
		this.distance = distance;
	}

}
