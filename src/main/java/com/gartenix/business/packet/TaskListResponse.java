/*
 * Final list response that narrows getQuery so it returns a TaskListResponseQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.TaskListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public final class TaskListResponse extends ListResponse {
	/**
	 * Package-visible and created eagerly, so unlike most responses here getQuery starts non-null.
	 */
	@JSONField(name = "q")
	TaskListResponseQuery query = new TaskListResponseQuery();

	@Override
	public TaskListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(TaskListResponseQuery query) {
		this.query = query;
	}
}
