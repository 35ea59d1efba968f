/*
 * List response that narrows getQuery so it returns a ReportListResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.ReportListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class ReportListResponse extends ListResponse {
	
	/**
	 * Tagged with JSON name q; it stays null until setQuery runs.
	 */
	@JSONField(name = "q")
	private ReportListResponseQuery query;

	@Override
	public ReportListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(ReportListResponseQuery query) {
		this.query = query;
	}
}
