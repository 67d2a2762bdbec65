/*
 * Holds only the tab reselect callback interface and has no code of its own.
 */
package com.veldania.souyue.ui;

/**
 * Tab strip callbacks; the strip itself is android.support.v4.view.OuterTabPageIndicator.
 */
public class TabPageIndicator {

	/** A tap on a tab, reported before the tab becomes the current one. */
	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}
}
