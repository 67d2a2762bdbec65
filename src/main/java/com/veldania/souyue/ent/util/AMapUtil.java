/*
 * Builds a search-SDK LatLonPoint from a map LatLng, latitude first; a null argument throws
 * NullPointerException.
 */
package com.veldania.souyue.ent.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.search.core.LatLonPoint;

/**
 * Converts between the map SDK's point types.
 */
public class AMapUtil {

	public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
		return new LatLonPoint(latlon.latitude, latlon.longitude);
	}
}
