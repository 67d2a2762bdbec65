/*
 * Describes one tile of the "more" grid. Its resource ids and click listener are fixed at
 * construction, since there are no setters.
 */
package com.veldania.souyue.ent.model;

import android.view.View;

/**
 * One tile of the mall's "more" grid: icon, text, background (resource ids) and what a tap does.
 */
public class MoreItem {

	private int icon;
	/**
	 * A string resource id, not the text itself.
	 */
	private int text;
	private int background;
	private View.OnClickListener listener;

	public MoreItem(int icon, int text, int background, View.OnClickListener listener) {
		this.icon = icon;
		this.text = text;
		this.background = background;
		this.listener = listener;
	}

	public int getIcon() {
		return icon;
	}

	public int getText() {
		return text;
	}

	public int getBackground() {
		return background;
	}

	public View.OnClickListener getListener() {
		return listener;
	}
}
