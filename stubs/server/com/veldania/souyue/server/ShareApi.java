/*
 * Stand-in server routes for sharing (main API host): a news item to the digest area (by its id,
 * or by its fields, which gives it an id) and a page to the user's friends, kept in "shares".
 */
package com.veldania.souyue.server;

import static com.veldania.souyue.server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class ShareApi {
	static void register(StubServer s) {
		s.route(MainApi.HOST + "/share.groovy", r -> {
			JsonObject share = record(s, r, "digest", "url", "title", "images", "description", "date", "source", "keyword", "srpId");
			String url = r.param("url", "");
			long newsId = r.intParam("newsId", 0);
			if (newsId <= 0 && url.isEmpty())
				throw new Fail(700, "分享的内容不存在");
			JsonArray shared = filter(s.array("shares"), o -> o.has("newsId"));
			JsonObject same = first(shared, o -> url.equals(str(o, "url")));
			share.addProperty("newsId", newsId > 0 ? newsId : same != null ? same.get("newsId").getAsLong() : nextId(shared, "newsId", 1001));
			s.array("shares").add(share);
			return ok(share.get("newsId"));
		});
		s.route(MainApi.HOST + "/share.friends.groovy", r -> {
			s.array("shares").add(record(s, r, "friends", "keyword", "srpId", "title", "url", "content"));
			return ok(new JsonPrimitive(s.array("shares").size()));
		});
	}

	/** A share of this type by the request's user, with these params. */
	static JsonObject record(StubServer s, Request r, String type, String... keys) {
		JsonObject share = new JsonObject();
		share.addProperty("type", type);
		share.add("userId", s.user(r).get("userId"));
		for (String k : keys)
			share.addProperty(k, r.param(k, ""));
		return share;
	}
}
