/*
 * Carries a list of image urls and the index of the tapped one in a single Serializable object.
 * The stored list is always an ArrayList, so it serializes whatever list type the caller passed
 * in.
 */
package com.veldania.souyue.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What TouchGalleryActivity shows: the image urls and the index of the tapped one.
 */
public class TouchGallerySerializable implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<String> items = new ArrayList<String>();
	private int clickIndex;

	public List<String> getItems() {
		// Returns the stored list itself, so edits made through it change this object.
		return items;
	}

	public void setItems(List<String> items) {
		// Copies the caller's list, so later changes to it don't reach the gallery; a null
		// argument throws NullPointerException from the copy constructor.
		this.items = new ArrayList<String>(items);
	}

	public int getClickIndex() {
		return clickIndex;
	}

	public void setClickIndex(int clickIndex) {
		// The index is not checked against the size of items.
		this.clickIndex = clickIndex;
	}
}
