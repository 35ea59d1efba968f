/*
 * List response query whose sections field holds the returned Section entities, while the total
 * inherited from ListResponseQuery counts rows over all pages.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Section;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class SectionAttendanceListResponseQuery extends ListResponseQuery {

	private List<Section> sections;

	public List<Section> getSections() {
		return sections;
	}

	public void setSections(List<Section> sections) {
		this.sections = sections;
	}
}
