/*
 * Stand-in for the Renren Connect Android SDK's UserInfo: one user's uid and name.
 */
package com.renren.api.connect.android.users;

public class UserInfo {
	private final long uid;
	private final String name;

	public UserInfo(long uid, String name) {
		this.uid = uid;
		this.name = name;
	}

	public long getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}
}
