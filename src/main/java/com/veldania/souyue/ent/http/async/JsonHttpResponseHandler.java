/*
 * Parses a 200 body with fastjson and routes it to the onSuccess overload for an object or an
 * array. Malformed text and top-level scalars go to onFailure with the body, all on the main
 * thread.
 */
package com.veldania.souyue.ent.http.async;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * Parses the answer with fastjson and hands over a JSONObject or a JSONArray; any other body
 * goes to onFailure.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public void onSuccess(JSONObject response) {
	}

	public void onSuccess(JSONArray response) {
	}

	@Override
	protected void handleSuccess(String content) {
		Object json;
		try {
			// Exceptions from the onSuccess overrides below are outside this try and are not
			// caught here.
			json = JSON.parse(content);
		} catch (RuntimeException e) {
			onFailure(e, content);
			return;
		}
		if (json instanceof JSONObject)
			onSuccess((JSONObject) json);
		else if (json instanceof JSONArray)
			onSuccess((JSONArray) json);
		else
			onFailure(new JSONException("not a JSON object or array"), content);
	}
}
