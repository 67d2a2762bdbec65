// Stand-in for the AMap location SDK's LocationManagerProxy: hands each listener that requests
// updates the fix the run has set (setFix; default 0,0), posted on the main thread. No service.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private static volatile double fixLatitude = 0;
	private static volatile double fixLongitude = 0;

	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	/** Sets the fix that later requests for updates receive. */
	public static void setFix(double latitude, double longitude) {
		fixLatitude = latitude;
		fixLongitude = longitude;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationUpdates(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		final double lat = fixLatitude;
		final double lng = fixLongitude;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (listeners) {
					if (!listeners.contains(listener)) {
						return;
					}
				}
				AMapLocation fix = new AMapLocation(provider);
				fix.setLatitude(lat);
				fix.setLongitude(lng);
				fix.setTime(System.currentTimeMillis());
				listener.onLocationChanged(fix);
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void destory() {
		synchronized (listeners) {
			listeners.clear();
		}
	}
}
