/*
 * Plain holder of one past event of a mall: an id, a title, an intro and an audit time, each read
 * and written through its own getter and setter with no checks.
 */
package com.veldania.souyue.ent.model;

import java.util.Date;

/**
 * A past event (push) of the mall, as the ent server sends it (sypush.list).
 */
public class PastEvent {

	private long push_id;
	private String title;
	private String intro;
	/**
	 * Null until a setter or a deserializer fills it; the class never sets it itself.
	 */
	private Date audit_time;

	public long getPush_id() {
		return push_id;
	}

	public void setPush_id(long push_id) {
		this.push_id = push_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public Date getAudit_time() {
		return audit_time;
	}

	public void setAudit_time(Date audit_time) {
		this.audit_time = audit_time;
	}

}
