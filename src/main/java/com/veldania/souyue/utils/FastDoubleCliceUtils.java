/*
 * Throttles taps with one process-wide timestamp shared by every caller.
 */
package com.veldania.souyue.utils;

/**
 * Tells a second tap that follows the last one too quickly.
 */
public class FastDoubleCliceUtils {
	private static long lastClickTime;

	/** True when the previous call was less than 800 ms ago. */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		long last = lastClickTime;
		lastClickTime = now;
		// Every call records its time, even a call judged too fast. If the clock moved backwards,
		// the result is false.
		return now - last >= 0 && now - last < 800;
	}
}
