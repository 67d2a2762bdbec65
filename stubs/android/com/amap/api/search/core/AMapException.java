// Stand-in for the AMap search SDK's AMapException: a failed search, with a message to show.
package com.amap.api.search.core;

public class AMapException extends Exception {

	public static final String ERROR_INVALID_PARAMETER = "无效的参数";

	public AMapException(String errorMessage) {
		super(errorMessage);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
