/*
 * Paged answer that lists Campus models under campuses, next to the paging data inherited from
 * ListResponseQuery.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Campus;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class CampusListResponseQuery extends ListResponseQuery {

	private List<Campus> campuses;

	public List<Campus> getCampuses() {
		return campuses;
	}

	public void setCampuses(List<Campus> campuses) {
		this.campuses = campuses;
	}
}
