/*
 * List response query whose reports field holds the returned Report entities, while the inherited
 * total counts rows across all pages; reports stays null until set.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Report;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class ReportListResponseQuery extends ListResponseQuery {

	private List<Report> reports;

	public List<Report> getReports() {
		return reports;
	}

	public void setReports(List<Report> reports) {
		this.reports = reports;
	}
}
