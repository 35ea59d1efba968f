/*
 * Paged answer carrying Warning entries; each embeds its Student, so one list gives both the
 * warning counts and the student data.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Warning;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class AttendanceWarningListResponseQuery extends ListResponseQuery {

	private List<Warning> warnings;

	public List<Warning> getWarnings() {
		return warnings;
	}

	public void setWarnings(List<Warning> warnings) {
		this.warnings = warnings;
	}
}
