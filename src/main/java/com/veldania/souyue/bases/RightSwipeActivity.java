/*
 * Closes the screen on a mostly horizontal left-to-right fling once enabled, by feeding every
 * touch to a gesture detector ahead of normal dispatch.
 */
package com.veldania.souyue.bases;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.veldania.souyue.utils.SYSharedPreferences;

/**
 * A screen that a right swipe closes, once setCanRightSwipe(true) is called.
 */
public class RightSwipeActivity extends BaseActivity {
	protected SYSharedPreferences sysp;
	private GestureDetector gestureDetector;

	public void setCanRightSwipe(boolean can) {
		// Passing false drops the detector, so later touches go straight to normal dispatch.
		gestureDetector = can ? new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling from x 50 to x 200 with 30 pixels of vertical drift passes, since 150
				// exceeds both 100 and 30; a null first event never closes the screen.
				if (e1 != null && e2.getX() - e1.getX() > 100
						&& Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
					finish();
					return true;
				}
				return false;
			}
		}) : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches reach the detector before any child view, and only a consumed fling stops them
		// there.
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev))
			return true;
		return super.dispatchTouchEvent(ev);
	}
}
