/*
 * Stand-in server routes of the main API host (net.UrlConfig.HOST): users and my info.
 */
package com.veldania.souyue.server;

import static com.veldania.souyue.server.StubServer.*;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.UUID;

class MainApi {
	static final String HOST = "api.example/d3api2";

	static void register(StubServer s) {
		// guest: a new userType "0" user with a fresh token
		s.route(HOST + "/user/guest.groovy", r -> {
			JsonObject u = new JsonObject();
			long id = nextId(s.array("users"), "userId", 1001);
			u.addProperty("userId", id);
			u.addProperty("userName", "guest" + id);
			u.addProperty("name", "游客");
			u.addProperty("token", UUID.randomUUID().toString());
			u.addProperty("userType", "0");
			u.addProperty("image", "");
			u.addProperty("points", "0");
			u.addProperty("imei", r.param("imei", ""));
			s.array("users").add(u);
			return ok(shown(u));
		});
		s.route(HOST + "/user/login.groovy", r -> {
			String name = r.param("userName", ""), password = r.param("password", "");
			if (name.isEmpty() || password.isEmpty())
				return fail(400, "缺少用户名或密码");
			JsonObject u = first(s.array("users"), o -> o.has("password") && name.equals(str(o, "userName")));
			if (u == null || !password.equals(u.get("password").getAsString()))
				throw new Fail(700, "用户名或密码错误");
			u.addProperty("token", UUID.randomUUID().toString());
			return ok(shown(u));
		});
		s.route(HOST + "/user/integral.groovy", r -> {
			JsonObject u = s.user(r), points = new JsonObject();
			points.addProperty("totalRewardPoint", u.get("points").getAsString());
			points.addProperty("url", "http://" + HOST + "/user/points.groovy?userId=" + u.get("userId").getAsLong());
			return ok(points);
		});
		// the points page of a user, by userId (my info) or userName (plaza)
		Route points = r -> {
			JsonObject u = first(s.array("users"), o -> str(o, "userId").equals(r.param("userId"))
					|| str(o, "userName").equals(r.param("userName")));
			if (u == null)
				throw new HttpError(404, "no such user");
			return "<html><body>" + text(u.get("name").getAsString()) + " 的积分: " + u.get("points").getAsString()
					+ "</body></html>";
		};
		s.route(HOST + "/user/points.groovy", points);
		s.route(HOST + "/plaza/score.groovy", points);
		// avatar upload: the raw body is the image, served at the URL the answer gives
		s.route(HOST + "/user/head.upload.groovy", r -> {
			if (r.body.length == 0)
				throw new HttpError(400, "no image");
			String path = "/upload/" + (s.array("uploads").size() + 1) + ".jpg";
			JsonObject up = new JsonObject(), body = new JsonObject();
			up.addProperty("path", path);
			up.addProperty("userId", r.param("userId", ""));
			up.addProperty("bytes", Base64.getEncoder().encodeToString(r.body));
			s.array("uploads").add(up);
			body.addProperty("url", "http://" + HOST + path);
			return ok(body);
		});
		s.route(HOST + "/upload/*", r -> {
			JsonObject up = first(s.array("uploads"), o -> ("/d3api2" + str(o, "path")).equals(r.path));
			if (up == null)
				throw new HttpError(404, "no such image");
			return Base64.getDecoder().decode(up.get("bytes").getAsString());
		});
		s.route(HOST + "/user/profile.update.groovy", r -> {
			JsonObject u = s.user(r);
			u.addProperty("image", r.param("image", ""));
			if (!r.param("nickname", "").isEmpty())
				u.addProperty("name", r.param("nickname"));
			return ok(shown(u));
		});
		s.route(HOST + "/user/nickname.update.groovy", r -> {
			JsonObject u = s.user(r);
			if (r.param("nickname", "").trim().isEmpty())
				throw new Fail(700, "昵称不能为空");
			u.addProperty("name", r.param("nickname").trim());
			return ok(shown(u));
		});
	}

	/** The user as the app sees it: without the password. */
	private static JsonObject shown(JsonObject u) {
		JsonObject copy = u.deepCopy();
		copy.remove("password");
		return copy;
	}
}
