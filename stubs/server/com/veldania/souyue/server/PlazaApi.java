/*
 * Stand-in server routes of the plaza: the plaza home (main API host) with its points page, and the
 * plaza lists of cms.example (/api/list.ashx: type, start; pages of 10, a shorter page is the last).
 */
package com.veldania.souyue.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class PlazaApi {
	static final int PAGE_SIZE = 10;

	static void register(StubServer s) {
		// the ads and the points entry go in the head, the categories in the body
		s.route(MainApi.HOST + "/plaza/home.groovy", r -> {
			JsonObject o = StubServer.ok(s.array("plazaCates"));
			JsonObject head = o.getAsJsonObject("head");
			head.add("adList", s.array("plazaAds"));
			head.add("score", s.data.get("plazaScore"));
			return o;
		});
		// the points page of a user, by user name
		s.route(MainApi.HOST + "/plaza/score.groovy", r -> {
			for (JsonElement e : s.array("users")) {
				JsonObject u = e.getAsJsonObject();
				if (u.get("userName").getAsString().equals(r.param("userName")))
					return "<html><body>" + u.get("name").getAsString() + " 的积分: " + u.get("points").getAsString()
							+ "</body></html>";
			}
			throw new StubServer.HttpError(404, "no such user");
		});
		// a plaza list: self-created (1) newest first as stored; the rankings (2 praise, 3 subscribe,
		// 4 comment, 5 share) by count, highest first
		s.route("cms.example/api/list.ashx", r -> {
			int type = r.intParam("type", -1);
			int start = r.intParam("start", 0);
			if (type < 1 || type > 5 || start < 0)
				throw new StubServer.HttpError(400, "bad type or start");
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement e : s.array("plazaList"))
				if (e.getAsJsonObject().get("type").getAsInt() == type)
					list.add(e.getAsJsonObject());
			if (type != 1)
				list.sort((a, b) -> b.get("count").getAsInt() - a.get("count").getAsInt());
			JsonArray all = new JsonArray();
			list.forEach(all::add);
			return StubServer.ok(StubServer.page(all, start, PAGE_SIZE));
		});
	}
}
