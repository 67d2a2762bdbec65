/*
 * Stand-in server routes of the main API host (net.UrlConfig.HOST): users and my info.
 */
package com.veldania.souyue.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.UUID;

class MainApi {
	static final String HOST = "api.example/d3api2";

	static void register(StubServer s) {
		// guest: a new userType "0" user with a fresh token
		s.route(HOST + "/user/guest.groovy", r -> {
			JsonObject u = new JsonObject();
			u.addProperty("userId", nextUserId(s));
			u.addProperty("userName", "guest" + u.get("userId").getAsLong());
			u.addProperty("name", "游客");
			u.addProperty("token", UUID.randomUUID().toString());
			u.addProperty("userType", "0");
			u.addProperty("image", "");
			u.addProperty("points", "0");
			u.addProperty("imei", r.param("imei", ""));
			s.array("users").add(u);
			return StubServer.ok(shown(u));
		});
		s.route(HOST + "/user/login.groovy", r -> {
			String name = r.param("userName", ""), password = r.param("password", "");
			if (name.isEmpty() || password.isEmpty())
				return StubServer.fail(400, "缺少用户名或密码");
			for (JsonElement e : s.array("users")) {
				JsonObject u = e.getAsJsonObject();
				if (u.has("password") && name.equals(u.get("userName").getAsString())) {
					if (!password.equals(u.get("password").getAsString()))
						break;
					u.addProperty("token", UUID.randomUUID().toString());
					return StubServer.ok(shown(u));
				}
			}
			return StubServer.fail(700, "用户名或密码错误");
		});
		s.route(HOST + "/user/integral.groovy", r -> {
			JsonObject u = byToken(s, r.param("token"));
			if (u == null)
				return StubServer.fail(600, "token过期");
			JsonObject points = new JsonObject();
			points.addProperty("totalRewardPoint", u.get("points").getAsString());
			points.addProperty("url", "http://" + HOST + "/user/points.groovy?userId=" + u.get("userId").getAsLong());
			return StubServer.ok(points);
		});
		// the points page
		s.route(HOST + "/user/points.groovy", r -> {
			for (JsonElement e : s.array("users"))
				if (e.getAsJsonObject().get("userId").getAsString().equals(r.param("userId")))
					return "<html><body>" + e.getAsJsonObject().get("name").getAsString() + " 的积分: "
							+ e.getAsJsonObject().get("points").getAsString() + "</body></html>";
			throw new StubServer.HttpError(404, "no such user");
		});
		// avatar upload: the raw body is the image; answers the URL it is served at
		s.route(HOST + "/user/head.upload.groovy", r -> {
			if (r.body == null || r.body.length == 0)
				throw new StubServer.HttpError(400, "no image");
			JsonArray uploads = s.array("uploads");
			String path = "/upload/" + (uploads.size() + 1) + ".jpg";
			JsonObject up = new JsonObject();
			up.addProperty("path", path);
			up.addProperty("userId", r.param("userId", ""));
			up.addProperty("bytes", Base64.getEncoder().encodeToString(r.body));
			uploads.add(up);
			s.route(HOST + path, img -> {
				for (JsonElement e : s.array("uploads"))
					if (e.getAsJsonObject().get("path").getAsString().equals(path))
						return Base64.getDecoder().decode(e.getAsJsonObject().get("bytes").getAsString());
				throw new StubServer.HttpError(404, "no such image");
			});
			JsonObject body = new JsonObject();
			body.addProperty("url", "http://" + HOST + path);
			return StubServer.ok(body);
		});
		s.route(HOST + "/user/profile.update.groovy", r -> {
			JsonObject u = byToken(s, r.param("token"));
			if (u == null)
				return StubServer.fail(600, "token过期");
			u.addProperty("image", r.param("image", ""));
			if (!r.param("nickname", "").isEmpty())
				u.addProperty("name", r.param("nickname"));
			return StubServer.ok(shown(u));
		});
		s.route(HOST + "/user/nickname.update.groovy", r -> {
			JsonObject u = byToken(s, r.param("token"));
			if (u == null)
				return StubServer.fail(600, "token过期");
			if (r.param("nickname", "").trim().isEmpty())
				return StubServer.fail(700, "昵称不能为空");
			u.addProperty("name", r.param("nickname").trim());
			return StubServer.ok(shown(u));
		});
	}

	static JsonObject byToken(StubServer s, String token) {
		for (JsonElement e : s.array("users"))
			if (token != null && token.equals(e.getAsJsonObject().get("token").getAsString()))
				return e.getAsJsonObject();
		return null;
	}

	private static long nextUserId(StubServer s) {
		long max = 1000;
		for (JsonElement e : s.array("users"))
			max = Math.max(max, e.getAsJsonObject().get("userId").getAsLong());
		return max + 1;
	}

	/** The user as the app sees it: without the password. */
	private static JsonObject shown(JsonObject u) {
		JsonObject copy = u.deepCopy();
		copy.remove("password");
		return copy;
	}
}
