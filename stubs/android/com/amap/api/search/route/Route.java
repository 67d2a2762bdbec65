// Stand-in for the AMap search SDK's Route. No service: calculateRoute answers one route of one
// straight segment from the start to the end, its length the great-circle distance in metres.
package com.amap.api.search.route;

import android.content.Context;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Route {

	public static class FromAndTo {
		public final LatLonPoint mFrom;
		public final LatLonPoint mTo;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			mFrom = from;
			mTo = to;
		}
	}

	private static final double EARTH_RADIUS_M = 6371008.8;

	private final LatLonPoint targetPos;
	private final List<Segment> steps = new ArrayList<Segment>();

	private Route(LatLonPoint targetPos) {
		this.targetPos = targetPos;
	}

	/**
	 * The mode is ignored here: every mode gives the same straight segment, while the SDK plans a
	 * route for the chosen travel mode.
	 */
	public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode) throws AMapException {
		if (fromAndTo == null || fromAndTo.mFrom == null || fromAndTo.mTo == null) {
			throw new AMapException(AMapException.ERROR_INVALID_PARAMETER);
		}
		Route route = new Route(fromAndTo.mTo);
		route.steps.add(new Segment(fromAndTo.mFrom, distance(fromAndTo.mFrom, fromAndTo.mTo)));
		List<Route> routes = new ArrayList<Route>();
		routes.add(route);
		return routes;
	}

	private static int distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}

	/** Length in metres: the sum of the steps. */
	public int getLength() {
		int length = 0;
		for (Segment s : steps) {
			length += s.getLength();
		}
		return length;
	}

	public int getStepCount() {
		return steps.size();
	}

	public Segment getStep(int index) {
		return steps.get(index);
	}
}
