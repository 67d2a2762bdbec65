/*
 * Stand-in for the Renren Connect Android SDK's UsersGetInfoResponseBean: the users answered.
 */
package com.renren.api.connect.android.users;

import java.util.List;

public class UsersGetInfoResponseBean {
	private final List<UserInfo> usersInfo;

	public UsersGetInfoResponseBean(List<UserInfo> usersInfo) {
		this.usersInfo = usersInfo;
	}

	public List<UserInfo> getUsersInfo() {
		return usersInfo;
	}
}
