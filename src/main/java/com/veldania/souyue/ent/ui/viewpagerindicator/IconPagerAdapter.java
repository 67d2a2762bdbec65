/*
 * Lets a pager adapter give each page an icon resource, where 0 means the page has no icon.
 */
package com.veldania.souyue.ent.ui.viewpagerindicator;

/**
 * A pager adapter whose pages also have an icon, shown by TabPageIndicator beside the title.
 */
public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
