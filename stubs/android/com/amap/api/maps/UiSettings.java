// Stand-in for the AMap maps SDK's UiSettings: the map's control switches (nothing is drawn).
package com.amap.api.maps;

public class UiSettings {

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
