/*
 * Serializable holder of one mall push message, so a whole instance can be put in an Intent extra
 * and read back on the receiving screen; plain getters and setters, no checks.
 */
package com.veldania.souyue.ent.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A push message of a mall, passed to PushMsgDescActivity as extra "msg".
 */
public class PushMsg implements Serializable {

	/**
	 * Kept fixed: Java serialization compares this value when an instance is read back.
	 */
	private static final long serialVersionUID = 1L;

	private long push_id;
	/**
	 * The mall this push belongs to, kept beside the push's own id; 0 until set.
	 */
	private long mall_id;
	private String srp_word;
	private String title;
	private Date audit_time;

	public long getPush_id() {
		return push_id;
	}

	public void setPush_id(long push_id) {
		this.push_id = push_id;
	}

	public long getMall_id() {
		return mall_id;
	}

	public void setMall_id(long mall_id) {
		this.mall_id = mall_id;
	}

	public String getSrp_word() {
		return srp_word;
	}

	public void setSrp_word(String srp_word) {
		this.srp_word = srp_word;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getAudit_time() {
		return audit_time;
	}

	public void setAudit_time(Date audit_time) {
		this.audit_time = audit_time;
	}

}
