package com.veldania.souyue.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TelephonyInfoTest {

	/** A vendor's dual-SIM manager: the "Gemini" methods that TelephonyInfo looks up by reflection. */
	public static class GeminiManager extends TelephonyManager {
		final String[] ids;
		final int slot1State;

		GeminiManager(Context c, int slot1State, String... ids) {
			super(c);
			this.slot1State = slot1State;
			this.ids = ids;
		}

		@Override
		public String getDeviceId() {
			return "";
		}

		public String getDeviceIdGemini(int slot) {
			return ids[slot];
		}

		public int getSimStateGemini(int slot) {
			return slot == 1 ? slot1State : SIM_STATE_READY;
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void forgetInstance() throws Exception {
		Field f = TelephonyInfo.class.getDeclaredField("telInfo");
		f.setAccessible(true);
		f.set(null, null);
	}

	private TelephonyInfo on(final TelephonyManager tm) {
		return TelephonyInfo.getInstance(new ContextWrapper(app) {
			@Override
			public Object getSystemService(String name) {
				return Context.TELEPHONY_SERVICE.equals(name) ? tm : super.getSystemService(name);
			}
		});
	}

	@Test
	public void plainDeviceIdComesFirst() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		TelephonyInfo info = TelephonyInfo.getInstance(app);
		assertEquals("860000000000001", info.getImei());
		assertFalse(info.isDualSIM());
		assertFalse(SYSharedPreferences.getInstance().getBoolean("isDualSIM", true));
	}

	@Test
	public void standardSlotMethodsWhenTheVendorOnesAreAbsent() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setDeviceId(1, "860000000000002");
		TelephonyInfo info = TelephonyInfo.getInstance(app);
		assertEquals("860000000000002", info.getImei());
		assertTrue(SYSharedPreferences.getInstance().getBoolean("isDualSIM", false));
	}

	@Test
	public void slotZeroThenSlotOneOnlyWhenSecondSimReady() throws Exception {
		assertEquals("slot0", on(new GeminiManager(app, TelephonyManager.SIM_STATE_READY, "slot0", "slot1")).getImei());
		forgetInstance();
		TelephonyInfo dual = on(new GeminiManager(app, TelephonyManager.SIM_STATE_READY, "", "slot1"));
		assertEquals("slot1", dual.getImei());
		assertTrue(dual.isDualSIM());
		assertTrue(SYSharedPreferences.getInstance().getBoolean("isDualSIM", false));
		forgetInstance();
		TelephonyInfo single = on(new GeminiManager(app, TelephonyManager.SIM_STATE_ABSENT, "", "slot1"));
		assertEquals("", single.getImei());
		assertFalse(SYSharedPreferences.getInstance().getBoolean("isDualSIM", true));
	}
}
