/*
 * Reports a device id and the current network type, both through the application instance from
 * MainApplication. getDeviceId tries the telephony id first and falls back to
 * Settings.Secure.ANDROID_ID when that call throws or gives null or empty text; Http.guest sends
 * its result as imei.
 */
package com.veldania.souyue.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.veldania.souyue.MainApplication;

/**
 * The device's id (IMEI, or the Android id when it can't be read) and its network type.
 */
public class DeviceInfo {

	public static String getDeviceId() {
		Context ctx = MainApplication.getInstance();
		String id = null;
		try {
			// Without the phone-state permission this throws SecurityException; the catch turns
			// any failure into the fallback below.
			id = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// no permission or no phone: fall back below
		}
		if (id == null || id.length() == 0)
			id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Both sources can yield null, so the empty string keeps the result non-null.
		return id == null ? "" : id;
	}

	/** "WIFI", "MOBILE" (the NetworkInfo type name) or "NONE". */
	public static String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) MainApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not connected also counts as "NONE".
		return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
	}
}
