package com.veldania.souyue.ent.model;

/**
 * A user's comment on a mall, as the ent server sends it (comment.list, comment.list4SyUser).
 */
public class Comment {

	private long sy_user_id;

	public Comment() {
	}

	public long getSy_user_id() {
		return sy_user_id;
	}

	public void setSy_user_id(long sy_user_id) {
		this.sy_user_id = sy_user_id;
	}

}
