package com.veldania.souyue.net;

import com.androidquery.callback.AjaxStatus;

/**
 * Receives the results of Http requests: the success callbacks are found by name (see Http),
 * failures come here.
 */
public interface IHttpListener {
	void onHttpError(String methodName, AjaxStatus status);
}
