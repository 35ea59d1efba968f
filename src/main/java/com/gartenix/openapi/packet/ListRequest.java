/*
 * Request packet whose "q" is a ListRequestQuery carrying its paging Table; Request.getNamespace
 * turns ListRequest into the namespace "List".
 */
package com.gartenix.openapi.packet;

import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.model.ListRequestQuery;

public class ListRequest extends Request {

	@JSONField(name = "q")
	protected ListRequestQuery query = new ListRequestQuery();

	@Override
	public ListRequestQuery getQuery() {
		return query;
	}

	public void setQuery(ListRequestQuery query) {
		this.query = query;
	}
}
