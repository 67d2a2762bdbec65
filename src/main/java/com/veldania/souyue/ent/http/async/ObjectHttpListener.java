/*
 * Callback contract for answers converted to T: one method for an object, one for an array and one
 * for failure.
 */
package com.veldania.souyue.ent.http.async;

import java.util.List;

/**
 * Receives an answer read into objects: one object for a JSON object, a list for a JSON array.
 */
public interface ObjectHttpListener<T> {

	void onSuccess(T response);

	void onSuccess(List<T> response);

	void onFailure(Throwable error, String content);
}
