// Stand-in for android-query's AjaxStatus: the outcome of a request (code, message, time, requestUrl).
package com.androidquery.callback;

import java.util.Date;

public class AjaxStatus {

	/** The URL the request went to. */
	public String requestUrl;

	private int code = 200;
	private String message = "OK";
	private Date time = new Date();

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
