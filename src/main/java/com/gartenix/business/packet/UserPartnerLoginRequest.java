/*
 * Partner login request whose parameters travel in a UserPartnerLoginRequestQuery, returned by
 * getQuery with the narrower type its override allows.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.UserPartnerLoginRequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Request;

public class UserPartnerLoginRequest extends Request {

	/**
	 * Starts as a fresh query, so callers can fill it at once; setQuery may replace it, even with
	 * null.
	 */
	@JSONField(name="q")
	private UserPartnerLoginRequestQuery query = new UserPartnerLoginRequestQuery();
	@Override
	public UserPartnerLoginRequestQuery getQuery() {
		return query;
	}
	public void setQuery(UserPartnerLoginRequestQuery query) {
		this.query = query;
	}
	
	
	
}
