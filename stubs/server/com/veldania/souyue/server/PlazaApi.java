/*
 * Stand-in server routes of the plaza: the plaza home (main API host) and the plaza lists of
 * cms.example (/api/list.ashx: type, start; pages of 10, a shorter page is the last).
 */
package com.veldania.souyue.server;

import static com.veldania.souyue.server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;

class PlazaApi {
	static void register(StubServer s) {
		// the ads and the points entry go in the head, the categories in the body
		s.route(MainApi.HOST + "/plaza/home.groovy", r -> {
			JsonObject o = ok(s.array("plazaCates"));
			o.getAsJsonObject("head").add("adList", s.array("plazaAds"));
			o.getAsJsonObject("head").add("score", s.data.get("plazaScore"));
			return o;
		});
		// self-created (1) newest first as stored; the rankings (2 praise, 3 subscribe, 4 comment, 5 share) by count
		s.route("cms.example/api/list.ashx", r -> {
			int type = r.intParam("type", -1), start = r.intParam("start", 0);
			if (type < 1 || type > 5 || start < 0)
				throw new HttpError(400, "bad type or start");
			JsonArray all = filter(s.array("plazaList"), o -> o.get("type").getAsInt() == type);
			if (type != 1)
				all.asList().sort(Comparator.comparingInt(e -> -e.getAsJsonObject().get("count").getAsInt()));
			return ok(page(all, start, 10));
		});
	}
}
