/*
 * Attendance details response whose payload, under JSON name q, is a CurriculumResponseQuery; it
 * stays null until setQuery assigns one.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.CurriculumResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Response;

public class AttendanceDetailsResponse extends Response {
    @JSONField(name = "q")
    private CurriculumResponseQuery query;

    public CurriculumResponseQuery getQuery() {
        return query;
    }

    public void setQuery(CurriculumResponseQuery query) {
        this.query = query;
    }
}
