/*
 * Holds the current user's id, names, token, type and avatar image. userType is compared as text,
 * not as a number. Only name and image can change, through their setters. Http.integral reads
 * token() from the current user and sends an empty token when there is none.
 */
package com.veldania.souyue.module;

import java.io.Serializable;

/**
 * The current user: a guest (userType "0") or a logged-in user (userType "1").
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private long userId;
	private String userName;
	private String name;
	private String token;
	private String userType;
	private String image;

	public long userId() {
		return userId;
	}

	public String userName() {
		return userName;
	}

	public String name() {
		return name;
	}

	public void name_$eq(String name) {
		this.name = name;
	}

	public String token() {
		return token;
	}

	public String userType() {
		return userType;
	}

	public String image() {
		return image;
	}

	public void image_$eq(String image) {
		this.image = image;
	}
}
