/*
 * Base request packet: a query written under the key "q", a cache mode kept out of the JSON, and a
 * namespace derived from the class name. AIIRequest.send reads getQuery, getNamespace and
 * getCacheMode to post the query and to decide whether a stored answer goes to the target's
 * onCache. Subclasses hide query with a narrower type and override getQuery.
 */
package com.gartenix.openapi.packet;

import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.model.RequestQuery;

import unnamed.CacheMode;
import unnamed.JsonMapper;

/**
 * A request packet. Its query goes out as "q"; the namespace is the class name without the
 * trailing "Request".
 */
public class Request {

	@JSONField(name = "q")
	protected RequestQuery query = new RequestQuery();

	/**
	 * With any mode other than NONE or null, AIIRequest looks up the stored answer for the
	 * target's onCache.
	 */
	@JSONField(notCombination = true)
	protected CacheMode cacheMode = CacheMode.PRIORITY_COMMON;

	public RequestQuery getQuery() {
		return query;
	}

	public void setQuery(RequestQuery query) {
		this.query = query;
	}

	public CacheMode getCacheMode() {
		return cacheMode;
	}

	public void setCacheMode(CacheMode cacheMode) {
		this.cacheMode = cacheMode;
	}

	/**
	 * LoginRequest gives "Login"; a class named just Request keeps "Request" because of the length
	 * check, and a name without that suffix passes unchanged.
	 */
	public String getNamespace() {
		String name = getClass().getSimpleName();
		if (name.endsWith("Request") && name.length() > "Request".length()) {
			name = name.substring(0, name.length() - "Request".length());
		}
		return name;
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
