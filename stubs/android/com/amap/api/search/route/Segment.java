// Stand-in for the AMap search SDK's route Segment: one step of a route, from a point to a point.
package com.amap.api.search.route;

import com.amap.api.search.core.LatLonPoint;

public class Segment {

	private final LatLonPoint firstPoint;
	private final LatLonPoint lastPoint;
	private final int length;

	Segment(LatLonPoint firstPoint, LatLonPoint lastPoint, int length) {
		this.firstPoint = firstPoint;
		this.lastPoint = lastPoint;
		this.length = length;
	}

	public LatLonPoint getFirstPoint() {
		return firstPoint;
	}

	public LatLonPoint getLastPoint() {
		return lastPoint;
	}

	/** Length in metres. */
	public int getLength() {
		return length;
	}
}
