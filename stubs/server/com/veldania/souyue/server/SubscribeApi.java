/*
 * Stand-in server routes of the main API host for keyword subscriptions (the reader's and the keyword
 * page's, and the enterprise part's for a mall's keyword), kept by token in "subscriptions".
 */
package com.veldania.souyue.server;

import static com.veldania.souyue.server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.function.Predicate;

class SubscribeApi {
	static final String HOST = MainApi.HOST;

	static void register(StubServer s) {
		s.route(HOST + "/subscribe/add.groovy", r -> {
			JsonObject o = find(s, r, sameKeyword(r));
			return ok((o != null ? o : add(s, r)).get("id"));
		});
		// the subscription's id, 0 when none: to the keyword or the srpId
		s.route(HOST + "/subscribe/check.groovy", r -> {
			s.user(r);
			String srpId = r.param("srpId", "");
			JsonObject sub = find(s, r, sameKeyword(r).or(o -> !srpId.isEmpty() && srpId.equals(str(o, "srpId"))));
			return ok(new JsonPrimitive(sub == null ? 0 : sub.get("id").getAsLong()));
		});
		s.route(HOST + "/subscribe/delete.groovy", r -> {
			s.user(r);
			JsonObject sub = find(s, r, o -> o.get("id").getAsLong() == r.intParam("id", 0));
			if (sub == null)
				throw new Fail(700, "没有订阅这个关键词");
			s.array("subscriptions").remove(sub);
			return ok(sub.get("id"));
		});
		s.route(HOST + "/subscribe/ent/check.groovy", r -> {
			if (r.param("token", "").trim().isEmpty() || r.param("keyword", "").trim().isEmpty())
				throw new HttpError(400, "missing token or keyword");
			JsonObject o = find(s, r, sameKeyword(r));
			return ok(new JsonPrimitive(o == null ? 0 : o.get("id").getAsLong()));
		});
		// the new subscription's id, none when already subscribed
		s.route(HOST + "/subscribe/ent/add.groovy", r -> {
			JsonArray ids = new JsonArray();
			if (find(s, r, sameKeyword(r)) == null)
				ids.add(add(s, r).get("id").getAsString());
			return ok(ids);
		});
	}

	static Predicate<JsonObject> sameKeyword(Request r) {
		return o -> str(o, "keyword").equals(r.param("keyword", ""));
	}

	/** The subscription of the request's token that match says yes to, or null. */
	static JsonObject find(StubServer s, Request r, Predicate<JsonObject> match) {
		return first(s.array("subscriptions"), o -> str(o, "token").equals(r.param("token")) && match.test(o));
	}

	static JsonObject add(StubServer s, Request r) {
		if (r.param("token", "").trim().isEmpty() || r.param("keyword", "").trim().isEmpty())
			throw new Fail(700, "订阅的关键词不能为空");
		JsonObject o = new JsonObject();
		o.addProperty("id", nextId(s.array("subscriptions"), "id", 1));
		for (String k : new String[] { "token", "keyword", "srpId", "mallId" })
			o.addProperty(k, r.param(k, ""));
		s.array("subscriptions").add(o);
		return o;
	}
}
