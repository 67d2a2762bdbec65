/*
 * Lazily builds one shared instance on the first getInstance call, probing the telephony service
 * by reflection for a ready SIM in the second slot and for a device identifier. The dual-SIM flag
 * is computed first and also saved to shared preferences, because the identifier lookup consults
 * slot 1 only when that flag is true. Each probe tries the suffixed method name first and falls
 * back to the plain name only when the suffixed method does not exist.
 */
package com.veldania.souyue.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class TelephonyInfo {

	/**
	 * Null until the first getInstance call and never reset, so values are computed once per
	 * process.
	 */
	private static TelephonyInfo telInfo;
	private String imei;
	private boolean isDualSIM = false;

	private TelephonyInfo() {
	}

	public String getImei() {
		return imei;
	}

	public boolean isDualSIM() {
		return isDualSIM;
	}

	public static TelephonyInfo getInstance(Context context) {

		// Later calls skip all probing and ignore their context argument.
		if (telInfo == null) {
			telInfo = new TelephonyInfo();

			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// The second slot counts as present when its SIM reports ready
			try {
				telInfo.isDualSIM = getSIMStateBySlot(context,
						"getSimStateGemini", 1);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					telInfo.isDualSIM = getSIMStateBySlot(context,
							"getSimState", 1);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			SYSharedPreferences.getInstance().putBoolean("isDualSIM",
					telInfo.isDualSIM);
			// Reflection is used only when this standard call yields null or an empty string.
			telInfo.imei = telephonyManager.getDeviceId();
			try {

				if (telInfo.imei == null || telInfo.imei.length() == 0) {
					telInfo.imei = getDeviceIdBySlot(context,
							"getDeviceIdGemini", 0);
				}

				// For example, if slot 0 yields null and no ready second SIM was found, imei stays
				// null.
				if ((telInfo.imei == null || telInfo.imei.length() == 0)
						&& telInfo.isDualSIM) {
					telInfo.imei = getDeviceIdBySlot(context,
							"getDeviceIdGemini", 1);
				}
			} catch (Exception e) {

				// Reached only when getDeviceIdGemini is absent, since the helper swallows every
				// other exception and returns null instead.
				try {
					if (telInfo.imei == null || telInfo.imei.length() == 0) {
						telInfo.imei = getDeviceIdBySlot(context,
								"getDeviceId", 0);
					}

					if ((telInfo.imei == null || telInfo.imei.length() == 0)
							&& telInfo.isDualSIM) {
						telInfo.imei = getDeviceIdBySlot(context,
								"getDeviceId", 1);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		return telInfo;
	}

	/**
	 * Throws when the method is absent, so the caller tries the next name; returns null when the
	 * call fails or it returns null.
	 */
	private static String getDeviceIdBySlot(Context context,
			String predictedMethodName, int slotID) throws NoSuchMethodException {

		String imei = null;

		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {

			// Uses the runtime class of the service object, so methods declared only on a
			// device-specific subclass are found.
			Class<?> telephonyClass = Class.forName(telephony.getClass()
					.getName());

			Class<?>[] parameter = new Class[] { int.class };
			Method deviceIdMethod = telephonyClass.getMethod(predictedMethodName,
					parameter);

			Object[] obParameter = new Object[] { slotID };
			Object deviceId = deviceIdMethod.invoke(telephony, obParameter);

			if (deviceId != null) {
				imei = deviceId.toString();
			}
		} catch (NoSuchMethodException e) {
			// Rethrown so the caller can retry with the next method name.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imei;
	}

	private static boolean getSIMStateBySlot(Context context,
			String predictedMethodName, int slotID) throws NoSuchMethodException {

		boolean isReady = false;

		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {

			Class<?> telephonyClass = Class.forName(telephony.getClass().getName());

			Class<?>[] parameter = new Class[] { int.class };
			Method simStateMethod = telephonyClass.getMethod(
					predictedMethodName, parameter);

			Object[] obParameter = new Object[] { slotID };
			Object simState = simStateMethod.invoke(telephony, obParameter);

			// Only SIM_STATE_READY counts as present; any other state, a null result or a failed
			// call gives false.
			if (simState != null
					&& (Integer.parseInt(simState.toString()) == TelephonyManager.SIM_STATE_READY)) {
				isReady = true;
			}
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isReady;
	}

}
