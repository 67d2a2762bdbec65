/*
 * Collects form key/value pairs in insertion order and renders them as one URL-encoded string.
 * AsyncHttpClient uses that string as a query for GET and as a body for POST.
 */
package com.veldania.souyue.ent.http.async;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of one request, sent as the query string of a GET or the body of a POST.
 */
public class RequestParams {

	/**
	 * The map keeps insertion order. Putting a key again replaces its value but keeps its first
	 * position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// Pairs with a null key or value are dropped silently.
		if (key != null && value != null)
			params.put(key, value);
	}

	/** The parameters URL-encoded in UTF-8 as k1=v1&k2=v2. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// URLEncoder turns a space into "+". For example, q="a b" and then p="1" give "q=a+b&p=1",
		// and an empty set gives "".
		for (Map.Entry<String, String> e : params.entrySet())
			sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		return sb.toString();
	}
}
