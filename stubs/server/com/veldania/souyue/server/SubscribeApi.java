/*
 * Stand-in server routes of the main API host for the enterprise part's keyword subscription:
 * whether a user (by token) subscribes to a mall's keyword, and subscribing to it. Kept in the
 * "subscriptions" array, the same one the keyword subscriptions of the main app use.
 */
package com.veldania.souyue.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class SubscribeApi {
	static void register(StubServer s) {
		s.route(MainApi.HOST + "/subscribe/ent/check.groovy", r -> {
			need(r, "token");
			JsonObject o = find(s, r.param("token"), need(r, "keyword"));
			return StubServer.ok(new JsonPrimitive(o == null ? 0 : o.get("id").getAsLong()));
		});
		s.route(MainApi.HOST + "/subscribe/ent/add.groovy", r -> {
			if (r.param("token", "").trim().isEmpty() || r.param("keyword", "").trim().isEmpty())
				return StubServer.fail(700, "订阅的关键词不能为空");
			JsonArray ids = new JsonArray();
			if (find(s, r.param("token"), r.param("keyword")) == null) {
				JsonArray subs = s.array("subscriptions");
				long id = 0;
				for (JsonElement e : subs)
					id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
				JsonObject o = new JsonObject();
				o.addProperty("id", id + 1);
				o.addProperty("token", r.param("token"));
				o.addProperty("keyword", r.param("keyword"));
				o.addProperty("srpId", "");
				o.addProperty("mallId", r.param("mallId", ""));
				subs.add(o);
				ids.add(String.valueOf(id + 1));
			}
			return StubServer.ok(ids);
		});
	}

	private static String need(StubServer.Request r, String name) {
		if (r.param(name, "").trim().isEmpty())
			throw new StubServer.HttpError(400, "missing " + name);
		return r.param(name);
	}

	/** The user's subscription of this keyword, or null. */
	private static JsonObject find(StubServer s, String token, String keyword) {
		for (JsonElement e : s.array("subscriptions")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("token").getAsString().equals(token) && o.get("keyword").getAsString().equals(keyword))
				return o;
		}
		return null;
	}
}
