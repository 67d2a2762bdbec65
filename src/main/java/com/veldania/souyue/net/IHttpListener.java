/*
 * Gets every failed request through onHttpError on the main thread. onHttpSuccess does nothing by
 * default, so a result with no matching XSuccess method is dropped unless it is overridden.
 */
package com.veldania.souyue.net;

import com.androidquery.callback.AjaxStatus;

/**
 * Receives the results of Http requests: XSuccess methods found by name (see Http), else onHttpSuccess.
 */
public interface IHttpListener {
	/**
	 * methodName is the name given to Http's request, not always the Java method called;
	 * uploadUserHead reports as "upload".
	 */
	void onHttpError(String methodName, AjaxStatus status);

	default void onHttpSuccess(String methodName, Object result, AjaxStatus status) {
	}
}
