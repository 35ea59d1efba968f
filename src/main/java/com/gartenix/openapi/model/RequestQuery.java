package com.gartenix.openapi.model;

import com.gartenix.openapi.ann.JSONField;

import unnamed.JsonMapper;
import unnamed.QueryAction;

/**
 * The "q" part of a request. The namespace picks the server operation; it travels in the
 * envelope, not inside "q".
 */
public class RequestQuery {

	@JSONField(notCombination = true)
	protected String namespace;

	/** written as its value 1..6 */
	protected QueryAction action;

	protected long id;

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public QueryAction getAction() {
		return action;
	}

	public void setAction(QueryAction action) {
		this.action = action;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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
