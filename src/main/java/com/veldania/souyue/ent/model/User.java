/*
 * Plain holder of a user's id, name and image string, with getters and setters and no checks.
 */
package com.veldania.souyue.ent.model;

/**
 * A user profile from the user profiles service, shown beside that user's comments.
 */
public class User {

	/**
	 * A primitive long, so an unset id reads as 0, never null.
	 */
	private long userId;
	private String name;
	private String image;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
