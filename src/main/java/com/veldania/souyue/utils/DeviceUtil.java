/*
 * Returns an identifier for the device, preferring the telephony device id and falling back to the
 * secure Android id.
 */
package com.veldania.souyue.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device identity.
 */
public class DeviceUtil {

	/** The IMEI, or the Android id when the phone does not give one. */
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
		String id = null;
		// Any exception from the telephony lookup, such as a missing permission, is swallowed and
		// treated like having no id.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(id))
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Never null: the result is an empty string when both sources give nothing.
		return id == null ? "" : id;
	}
}
