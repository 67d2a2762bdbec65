package com.veldania.souyue.module;

import java.io.Serializable;

/**
 * An ad tapped in a page: its url, whether the url is a download, and its event name.
 */
public class ADInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private boolean download;
	private String event;

	public String url() {
		return url;
	}

	public boolean download() {
		return download;
	}

	public String event() {
		return event;
	}
}
