/*
 * Base handler whose methods are called on the main thread. By default they do nothing, and a 200
 * body reaches onSuccess(String) through handleSuccess.
 */
package com.veldania.souyue.ent.http.async;

/**
 * Receives the outcome of an AsyncHttpClient request on the main thread: the body of a 200
 * answer, or the error (a non-200 status, a network error) with the body or message.
 */
public class AsyncHttpResponseHandler {

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	/** The body of a 200 answer; subclasses parse it here. */
	protected void handleSuccess(String content) {
		// Subclasses that override handleSuccess replace this call, so their onSuccess(String) is
		// never reached.
		onSuccess(content);
	}
}
