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

	private final Class<T> clazz;

	public ObjectHttpResponseHandler(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public abstract void onSuccess(T response);

	@Override
	public abstract void onSuccess(List<T> response);

	@Override
	public void onFailure(Throwable error, String content) {
	}

	@Override
	protected void handleSuccess(String content) {
		Object json;
		T object = null;
		List<T> list = null;
		try {
			json = JSON.parse(content);
			if (json instanceof JSONObject) {
				object = JSON.toJavaObject((JSONObject) json, clazz);
			} else if (json instanceof JSONArray) {
				list = ((JSONArray) json).toJavaList(clazz);
			} else {
				throw new JSONException("not a JSON object or array");
			}
		} catch (RuntimeException e) {
			onFailure(e, content);
			return;
		}
		if (list != null) {
			onSuccess(list);
		} else {
			onSuccess(object);
		}
	}
}
