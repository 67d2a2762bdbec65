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

	/** Sets the fix that later requests for updates receive. */
	public static void setFix(double latitude, double longitude) {
		fixLatitude = latitude;
		fixLongitude = longitude;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** Called on the main thread, as the listener is. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		// minTime and minDistance are ignored and the listener gets a single fix, unlike the SDK,
		// which keeps sending updates while the listener stays registered.
		listeners.add(listener);
		AMapLocation fix = new AMapLocation(provider);
		fix.setLatitude(fixLatitude);
		fix.setLongitude(fixLongitude);
		fix.setTime(System.currentTimeMillis());
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listeners.contains(listener))
				listener.onLocationChanged(fix);
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destory() {
		listeners.clear();
	}
}
