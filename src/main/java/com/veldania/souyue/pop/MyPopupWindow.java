/*
 * Flips a drop-down popup above its anchor when isPullUp is true and otherwise behaves like a
 * plain PopupWindow. The public flag is read on each showAsDropDown call, so it must be set before
 * showing.
 */
package com.veldania.souyue.pop;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup that opens below its anchor, or above it when isPullUp is set (menus on a bottom bar).
 */
public class MyPopupWindow extends PopupWindow {
	public boolean isPullUp;

	public MyPopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		if (isPullUp) {
			View content = getContentView();
			// Measures the content at the full screen width and an unbounded height to learn its
			// height before it is shown.
			content.measure(View.MeasureSpec.makeMeasureSpec(anchor.getResources().getDisplayMetrics().widthPixels,
					View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// Moving up by the anchor's height plus the content's height puts the popup's bottom
			// on the anchor's top; e.g. an anchor of 100 px, content of 300 px and yoff 0 give
			// yoff -400.
			yoff -= anchor.getHeight() + content.getMeasuredHeight();
		}
		super.showAsDropDown(anchor, xoff, yoff);
	}
}
