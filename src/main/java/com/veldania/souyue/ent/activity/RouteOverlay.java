/*
 * Puts an AMap search route on a map as markers and walks the user through them. addMarkerLine
 * adds a marker at the first point of each segment plus one at the target, then shows the first.
 * Stepping back or forward moves the current index, opens that marker's info window and animates
 * the camera to it. removeFormMap removes the markers and resets the index.
 */
package com.veldania.souyue.ent.activity;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.route.Route;
import com.amap.api.search.route.Segment;

import java.util.ArrayList;
import java.util.List;

/**
 * A route on the map: one marker where each segment starts and one at the end; prev/next step
 * through them, showing each one's info window and moving the camera there.
 */
public class RouteOverlay {

	private final Context context;
	private final AMap aMap;
	private final Route route;
	private final List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Index into markers of the marker shown last.
	 */
	private int current;

	public RouteOverlay(Context context, AMap aMap, Route route) {
		this.context = context;
		this.aMap = aMap;
		this.route = route;
	}

	public void removeFormMap() {
		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
		current = 0;
	}

	/** Adds the route's markers and shows the first one. */
	public void addMarkerLine() {
		int count = route.getStepCount();
		for (int i = 0; i < count; i++) {
			Segment s = route.getStep(i);
			// The first segment is titled as the start and the rest by their one-based number, so
			// step index 2 reads "第3段".
			String title = i == 0 ? "起点" : "第" + (i + 1) + "段";
			markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(s.getFirstPoint())).title(title)
					.snippet("前行" + s.getLength() + "米").icon(BitmapDescriptorFactory.defaultMarker(240))));
		}
		markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(route.getTargetPos())).title("终点")
				.snippet("全程" + route.getLength() + "米").icon(BitmapDescriptorFactory.defaultMarker(0))));
		show(0);
	}

	/** Steps back; false when the first marker is reached. */
	public boolean showPrePopInfo() {
		if (current > 0) {
			show(current - 1);
		}
		// Tells, after any step, whether markers remain before the current one; at index 1,
		// stepping to 0 returns false.
		return current > 0;
	}

	/** Steps on; false when the last marker is reached. */
	public boolean showNextPopInfo() {
		if (current < markers.size() - 1) {
			show(current + 1);
		}
		// With 4 markers, stepping from index 2 to 3 returns false, since 3 is the last.
		return current < markers.size() - 1;
	}

	private void show(int index) {
		current = index;
		Marker m = markers.get(index);
		m.showInfoWindow();
		// The camera pans over 1000 ms with no completion callback.
		aMap.animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()), 1000, null);
	}

	private static LatLng toLatLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
