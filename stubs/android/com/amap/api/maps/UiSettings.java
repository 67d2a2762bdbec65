// Stand-in for the AMap maps SDK's UiSettings: the map's control switches, kept in memory.
package com.amap.api.maps;

public class UiSettings {

	private boolean scaleControlsEnabled;
	private boolean compassEnabled;
	private boolean rotateGesturesEnabled = true;

	UiSettings() {
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}
}
