// Stand-in for the AMap maps SDK's BitmapDescriptorFactory.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

	/** The default pin in the given hue (0..360). */
	public static BitmapDescriptor defaultMarker(float hue) {
		// The hue is ignored in this stub, while the SDK tints the pin with it.
		return new BitmapDescriptor();
	}
}
