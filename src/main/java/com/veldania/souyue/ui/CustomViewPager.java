/*
 * ViewPager whose intercept and touch handling both go through ignore(). The choice is made on
 * ACTION_DOWN by comparing the event's Y with topEdge and then held for the whole gesture.
 */
package com.veldania.souyue.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that leaves to its pages the gestures that start above the top edge (the
 * channel tab strip at the top of a page scrolls by itself instead of turning the page).
 */
public class CustomViewPager extends ViewPager {
	/**
	 * Defaults to 0, so no gesture is ignored until setTopEdge is called.
	 */
	private float topEdge;
	private boolean ignoring;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Gestures starting less than topEdge pixels from the top do not turn pages. */
	public void setTopEdge(float topEdge) {
		this.topEdge = topEdge;
	}

	private boolean ignore(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			ignoring = ev.getY() < topEdge;
		return ignoring;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !ignore(ev) && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !ignore(ev) && super.onTouchEvent(ev);
	}
}
