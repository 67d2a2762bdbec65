// Stand-in for the AMap maps SDK's MyLocationStyle: how the "my location" dot would be drawn.
package com.amap.api.maps.model;

public final class MyLocationStyle {

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}
}
