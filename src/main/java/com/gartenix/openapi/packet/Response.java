/*
 * Base response packet mapped from the JSON envelope. namespace starts as "" rather than null, and
 * subclasses hide query with a typed payload under the same "q" key.
 */
package com.gartenix.openapi.packet;

import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.model.ResponseQuery;

import unnamed.JsonMapper;

/**
 * A response packet: {"namespace":..,"session":..,"q":{"status":..,...}}.
 */
public class Response {

	protected String namespace = "";

	/**
	 * AIIRequest's SessionKeeper reads "session" from the raw answer text before the handler
	 * parses it and keeps it through ApiClient.keepSession.
	 */
	protected String session;

	@JSONField(name = "q")
	protected ResponseQuery query = new ResponseQuery();

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public ResponseQuery getQuery() {
		return query;
	}

	public void setQuery(ResponseQuery query) {
		this.query = query;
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
