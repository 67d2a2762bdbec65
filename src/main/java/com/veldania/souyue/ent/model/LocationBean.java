/*
 * Carries a place to the map screen as a Serializable intent extra.
 */
package com.veldania.souyue.ent.model;

import java.io.Serializable;

/**
 * A place to show on the map screen (extra "location"): a negative distance means the
 * position is to be found from the address.
 */
public class LocationBean implements Serializable {

	/**
	 * The version is fixed, so instances serialized and read back by the same build match.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String address;
	/**
	 * These are primitives, so a missing value reads as 0.
	 */
	private double lat;
	private double lng;
	private double distance;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

}
