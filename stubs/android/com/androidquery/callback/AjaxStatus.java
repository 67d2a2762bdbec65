/*
 * Stand-in for android-query's AjaxStatus (the app was written against a modified android-query
 * that exposes the public requestUrl field): the outcome of one request.
 */
package com.androidquery.callback;

import java.util.Date;

public class AjaxStatus {
	public static final int NETWORK_ERROR = -101;
	public static final int TRANSFORM_ERROR = -103;

	private int code = 200;
	private String message = "OK";
	private Date time = new Date();
	public String requestUrl;

	public AjaxStatus code(int code) {
		this.code = code;
		return this;
	}

	public AjaxStatus message(String message) {
		this.message = message;
		return this;
	}

	public AjaxStatus time(Date time) {
		this.time = time;
		return this;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Date getTime() {
		return time;
	}
}
