package com.veldania.souyue.ent.model;

/**
 * A user profile from the user profiles service, shown beside that user's comments.
 */
public class User {

	private long userId;

	public User() {
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}
