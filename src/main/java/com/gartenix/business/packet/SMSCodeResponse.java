/*
 * Response that narrows getQuery so it returns an SmsCodeResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.SmsCodeResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Response;

public class SMSCodeResponse extends Response {
	
	/**
	 * Tagged with JSON name q; it stays null until setQuery runs.
	 */
	@JSONField(name = "q")
	private SmsCodeResponseQuery query;

	@Override
	public SmsCodeResponseQuery getQuery() {
		return query;
	}

	public void setQuery(SmsCodeResponseQuery query) {
		this.query = query;
	}
}
