/*
 * Stores the current User as a gson JSON string under "user" through SYSharedPreferences. Each
 * read parses a fresh copy, so changes to a returned User stay local until setUser writes them
 * back.
 */
package com.veldania.souyue.utils;

import com.google.gson.Gson;
import com.veldania.souyue.module.User;

/**
 * Keeps the current user, as gson JSON in the app's preferences.
 */
public class SYUserManager {
	private static final String KEY = "user";
	private static final SYUserManager instance = new SYUserManager();

	public static SYUserManager getInstance() {
		return instance;
	}

	public User getUser() {
		String json = SYSharedPreferences.getInstance().getString(KEY, null);
		// Returns null when no user has been stored, or after delUser.
		return json == null ? null : new Gson().fromJson(json, User.class);
	}

	public void setUser(User user) {
		SYSharedPreferences.getInstance().putString(KEY, new Gson().toJson(user));
	}

	public void delUser(User user) {
		SYSharedPreferences.getInstance().remove(KEY);
	}

	public String getUserType() {
		User user = getUser();
		// With no user, the type reads as "0", the same value the tests use for a guest.
		return user == null ? "0" : user.userType();
	}

	public void updataUserImage(String image) {
		// Needs a stored user. The image is set on the parsed copy, and the whole user is then
		// saved back.
		User user = getUser();
		user.image_$eq(image);
		setUser(user);
	}
}
