// Stand-in for the AMap maps SDK's Marker: a marker on the in-memory map (AMap.addMarker makes it).
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> layer;
	private final LatLng position;
	private final String title;
	private boolean infoWindowShown;

	/** Made by AMap.addMarker; layer is the map's list of markers. */
	public Marker(List<Marker> layer, MarkerOptions options) {
		this.layer = layer;
		this.position = options.position;
		this.title = options.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	/** Shows this marker's info window; the map shows one at a time. */
	public void showInfoWindow() {
		for (Marker m : layer)
			m.infoWindowShown = false;
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		infoWindowShown = false;
		layer.remove(this);
	}
}
