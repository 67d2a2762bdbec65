/*
 * Stand-in for the Renren Connect Android SDK's UsersGetInfoRequestParam: the uids asked for.
 */
package com.renren.api.connect.android.users;

public class UsersGetInfoRequestParam {
	private final String[] uids;

	public UsersGetInfoRequestParam(String[] uids) {
		this.uids = uids;
	}

	public String[] getUids() {
		return uids;
	}
}
