/*
 * Checks how TelephonyInfo picks an IMEI and decides dual SIM from the TelephonyManager its
 * context returns. imei clears the cached singleton by reflection so each call builds a fresh
 * TelephonyInfo, gives it a ContextWrapper that returns the chosen manager, and checks that the
 * dual flag is both reported and stored under isDualSIM. The tests cover the plain device id, the
 * standard per-slot API, and Gemini-named methods on a subclass.
 */
package com.veldania.souyue.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TelephonyInfoTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** A vendor's dual-SIM manager: the "Gemini" methods that TelephonyInfo looks up by reflection. */
	public static class Gemini extends TelephonyManager {
		/**
		 * The SIM state reported for slot 1; slot 0 always reports ready.
		 */
		final int slot1;
		final String[] ids;

		Gemini(int slot1, String... ids) {
			super(RuntimeEnvironment.getApplication());
			this.slot1 = slot1;
			this.ids = ids;
		}

		/**
		 * An empty plain id makes TelephonyInfo fall through to the per-slot Gemini methods.
		 */
		@Override
		public String getDeviceId() {
			return "";
		}

		public String getDeviceIdGemini(int slot) {
			return ids[slot];
		}

		public int getSimStateGemini(int slot) {
			return slot == 1 ? slot1 : SIM_STATE_READY;
		}
	}

	/** The IMEI a first TelephonyInfo finds on this manager; its dual-SIM flag, also stored, must be dual. */
	private String imei(TelephonyManager tm, boolean dual) {
		// getInstance caches its result in the static telInfo field. Without clearing it, every
		// later call would return the first instance and its stale values.
		ReflectionHelpers.setStaticField(TelephonyInfo.class, "telInfo", null);
		TelephonyInfo info = TelephonyInfo.getInstance(new ContextWrapper(app) {
			@Override
			public Object getSystemService(String name) {
				return TELEPHONY_SERVICE.equals(name) ? tm : super.getSystemService(name);
			}
		});
		assertEquals(dual, info.isDualSIM());
		// The default is the opposite of the expected value, so the check fails if nothing was
		// stored.
		assertEquals(dual, SYSharedPreferences.getInstance().getBoolean("isDualSIM", !dual));
		return info.getImei();
	}

	@Test
	public void plainIdFirstThenTheStandardSlotMethods() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		assertEquals("860000000000001", imei(tm, false));
		shadowOf(tm).setDeviceId("");
		shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setDeviceId(1, "860000000000002");
		assertEquals("860000000000002", imei(tm, true));
	}

	@Test
	public void vendorSlotZeroThenSlotOneOnlyWhenSecondSimReady() {
		assertEquals("slot0", imei(new Gemini(TelephonyManager.SIM_STATE_READY, "slot0", "slot1"), true));
		assertEquals("slot1", imei(new Gemini(TelephonyManager.SIM_STATE_READY, "", "slot1"), true));
		assertEquals("", imei(new Gemini(TelephonyManager.SIM_STATE_ABSENT, "", "slot1"), false));
	}
}
