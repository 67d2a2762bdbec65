/*
 * Adds an int share count to a search result item, read through count(); nothing in this class
 * writes it, so it stays 0 unless set from outside.
 */
package com.veldania.souyue.module;

/**
 * A row of the plaza's hot share list: an article and how often it was shared.
 */
public class PlazaShareBean extends SearchResultItem {
	private static final long serialVersionUID = 1L;
	private int count;

	public int count() {
		return count;
	}
}
