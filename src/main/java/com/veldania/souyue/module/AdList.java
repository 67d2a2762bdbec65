/*
 * Wraps a list of SearchResultItem so it can be serialized; the reader gets it through list().
 */
package com.veldania.souyue.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The recommended companies of a keyword: each an item with its name (title), description, logo and page url.
 */
public class AdList implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<SearchResultItem> list = new ArrayList<SearchResultItem>();

	public List<SearchResultItem> list() {
		// A null list reads as a new empty list that is not stored, so items added to it are lost.
		return list == null ? new ArrayList<SearchResultItem>() : list;
	}
}
