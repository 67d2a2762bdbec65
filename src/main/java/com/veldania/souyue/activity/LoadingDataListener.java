/*
 * The start value becomes the next request's offset in PlazaTucaoActivity, which ignores the
 * category.
 */
package com.veldania.souyue.activity;

/**
 * Asked by a list adapter for the next page when its last row shows.
 */
public interface LoadingDataListener {
	void loadDataMore(long start, String category);
}
