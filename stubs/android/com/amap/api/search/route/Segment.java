// Stand-in for the AMap search SDK's route Segment: one step of a route, from a point to a point.
package com.amap.api.search.route;

import com.amap.api.search.core.LatLonPoint;

public class Segment {

	private final LatLonPoint firstPoint;
	private final int length;

	Segment(LatLonPoint firstPoint, int length) {
		this.firstPoint = firstPoint;
		this.length = length;
	}

	public LatLonPoint getFirstPoint() {
		return firstPoint;
	}

	/** Length in metres. */
	public int getLength() {
		return length;
	}
}
