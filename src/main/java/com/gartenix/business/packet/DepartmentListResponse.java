/*
 * Department list response that extends ListResponseQuery rather than ListResponse and nests a
 * DepartmentListResponseQuery under JSON name q, which is null until set.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.DepartmentListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.model.ListResponseQuery;

public class DepartmentListResponse extends ListResponseQuery {

    @JSONField(name = "q")
	private DepartmentListResponseQuery query;

	public DepartmentListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(DepartmentListResponseQuery query) {
		this.query = query;
	}
}
