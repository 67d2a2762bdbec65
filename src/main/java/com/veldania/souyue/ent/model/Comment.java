/*
 * Holds a comment on a mall as a plain bean. ListViewCommentAdapter looks up the author by
 * sy_user_id, falls back to sy_user_name, and shows mall_name on the user's own list.
 */
package com.veldania.souyue.ent.model;

/**
 * A user's comment on a mall, as the ent server sends it (comment.list, comment.list4SyUser).
 */
public class Comment {

	private long comment_id;
	private long mall_id;
	private String mall_name;
	private long sy_user_id;
	private String sy_user_name;
	/**
	 * A float, passed straight to RatingBar.setRating, so fractional scores such as 3.5 show as
	 * half stars.
	 */
	private float score_level;
	private int type;
	private String content;
	/**
	 * Treated by the comment list as milliseconds since the epoch.
	 */
	private long create_time;

	public long getComment_id() {
		return comment_id;
	}

	public void setComment_id(long comment_id) {
		this.comment_id = comment_id;
	}

	public long getMall_id() {
		return mall_id;
	}

	public void setMall_id(long mall_id) {
		this.mall_id = mall_id;
	}

	public String getMall_name() {
		return mall_name;
	}

	public void setMall_name(String mall_name) {
		this.mall_name = mall_name;
	}

	public long getSy_user_id() {
		return sy_user_id;
	}

	public void setSy_user_id(long sy_user_id) {
		this.sy_user_id = sy_user_id;
	}

	public String getSy_user_name() {
		return sy_user_name;
	}

	public void setSy_user_name(String sy_user_name) {
		this.sy_user_name = sy_user_name;
	}

	public float getScore_level() {
		return score_level;
	}

	public void setScore_level(float score_level) {
		this.score_level = score_level;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
}
