/*
 * Base of every response query: the server's status, a description, a timestamp and an id, mapped
 * from the "q" object of a response packet, with subclasses adding their payload fields.
 */
package com.gartenix.openapi.model;

import unnamed.JsonMapper;

/**
 * The "q" part of a response. status 0 means success; a body without a status stays at -1.
 */
public class ResponseQuery {

	protected int status = -1;
	protected String desc;
	protected String timestamp;
	protected long id;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * A mapping failure prints its stack trace and yields an empty string, so printing or logging
	 * a query does not throw a mapping exception.
	 */
	@Override
	public String toString() {
		String json = "";
		try {
			json = JsonMapper.toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
