/*
 * Paged answer listing Leave models under leaves, beside the paging data from ListResponseQuery.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Leave;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class LeaveListResponseQuery extends ListResponseQuery {

	private List<Leave> leaves;

	public List<Leave> getLeaves() {
		return leaves;
	}

	public void setLeaves(List<Leave> leaves) {
		this.leaves = leaves;
	}
}
