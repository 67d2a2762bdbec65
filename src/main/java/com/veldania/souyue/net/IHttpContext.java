/*
 * Receives the kind of failure for one non-raw request: Http.deliver calls exactly one of these
 * methods on the main thread before the listener's onHttpError. onTokenExpired handles status 600,
 * onBusinessError 700, and onJsonCodeError any other non-200 envelope code.
 */
package com.veldania.souyue.net;

import com.androidquery.callback.AjaxStatus;

/**
 * What happens when a request fails: HTTP code, JSON code, parse, business error, expired token.
 */
public abstract class IHttpContext {
	public abstract void onHttpCodeError(AjaxStatus status);

	public abstract void onJsonCodeError(HttpJsonResponse resp);

	public abstract void onJsonParseError();

	public abstract void onBusinessError(String msg);

	public abstract void onTokenExpired();
}
