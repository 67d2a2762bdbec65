/*
 * Wraps a parsed envelope and reads head.status, head.msg and the body from the JsonObject on
 * every call, caching nothing. Http's deliver compares getCode with OK, TOKEN_EXPIRED and
 * BUSINESS_ERROR before any parser reads the body.
 */
package com.veldania.souyue.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The server's envelope: {"head":{"status":200,...},"body":...}.
 */
public class HttpJsonResponse {
	public static final int OK = 200;
	public static final int TOKEN_EXPIRED = 600;
	public static final int BUSINESS_ERROR = 700;

	private final JsonObject json;

	public HttpJsonResponse(JsonObject json) {
		this.json = json;
	}

	public JsonObject getHead() {
		return json.getAsJsonObject("head");
	}

	public int getCode() {
		// A missing head or status throws, which deliver reports as a parse error.
		return getHead().get("status").getAsInt();
	}

	public String getMsg() {
		JsonElement msg = getHead().get("msg");
		// An absent or JSON null msg gives "".
		return msg == null || msg.isJsonNull() ? "" : msg.getAsString();
	}

	public JsonElement getBodyElement() {
		// Null when the envelope has no body.
		return json.get("body");
	}

	public JsonObject getBody() {
		// getBody and getBodyArray throw ClassCastException when the body has the other shape.
		return json.getAsJsonObject("body");
	}

	public JsonArray getBodyArray() {
		return json.getAsJsonArray("body");
	}
}
