/*
 * Parses a 200 body with fastjson and converts it to the class given at construction. An object
 * becomes one T and an array becomes a List of T, delivered to the matching ObjectHttpListener
 * method. Parse and conversion errors go to onFailure with the raw body.
 */
package com.veldania.souyue.ent.http.async;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Reads the answer with fastjson into the given class: a JSON object gives onSuccess(T), a JSON
 * array gives onSuccess(List<T>); a body that is neither goes to onFailure.
 */
public abstract class ObjectHttpResponseHandler<T> extends AsyncHttpResponseHandler
		implements ObjectHttpListener<T> {

	/**
	 * This class is the target of conversion, and it also casts the single-object result.
	 */
	private final Class<T> clazz;

	public ObjectHttpResponseHandler(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	protected void handleSuccess(String content) {
		Object json;
		try {
			json = JSON.parse(content);
			// The conversion happens inside the try, so a field that cannot be mapped to clazz
			// reaches onFailure instead of escaping.
			if (json instanceof JSONObject)
				json = JSON.toJavaObject((JSONObject) json, clazz);
			else if (json instanceof JSONArray)
				json = ((JSONArray) json).toJavaList(clazz);
			else
				throw new JSONException("not a JSON object or array");
		} catch (RuntimeException e) {
			onFailure(e, content);
			return;
		}
		// By now json holds either a converted List or a single converted object. Exceptions
		// thrown by the onSuccess calls are not caught here.
		if (json instanceof List)
			onSuccess((List<T>) json);
		else
			onSuccess(clazz.cast(json));
	}
}
