/*
 * Serializable holder of one image's small-size URL, read-only.
 */
package com.veldania.souyue.module;

import java.io.Serializable;

/**
 * An image of a weibo post (its small size URL).
 */
public class ImageUrlInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String small;

	public String small() {
		return small;
	}
}
