// Stand-in for the AMap maps SDK's BitmapDescriptor: a marker icon, here just the default pin's hue.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
