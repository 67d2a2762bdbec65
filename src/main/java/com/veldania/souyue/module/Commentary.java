/*
 * Read-only comment holder: nothing in the class sets its fields, so they keep what
 * deserialization put there.
 */
package com.veldania.souyue.module;

import java.io.Serializable;

/**
 * A user's comment on an article, or an answer to a question: who, what and when (ms).
 */
public class Commentary implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String nickname;
	private String content;
	/**
	 * Milliseconds; 0 when absent.
	 */
	private long date;

	public long id() {
		return id;
	}

	public String nickname() {
		return nickname;
	}

	public String content() {
		return content;
	}

	public long date() {
		return date;
	}
}
