/*
 * Adds an int count to a search result item, read through count(); no method here writes it, so it
 * stays 0 unless set from outside.
 */
package com.veldania.souyue.module;

/**
 * A row of a plaza ranking (praise, subscribe, comment): an article and its count.
 */
public class PlazaUpBean extends SearchResultItem {
	private static final long serialVersionUID = 1L;
	private int count;

	public int count() {
		return count;
	}
}
