/*
 * List response for attendance warnings, holding an AttendanceWarningListResponseQuery under JSON
 * name q; the query is null until setQuery or deserialization fills it.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.AttendanceWarningListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class AttendanceWarningListResponse extends ListResponse {

    @JSONField(name="q")
    private AttendanceWarningListResponseQuery query;

    public AttendanceWarningListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(AttendanceWarningListResponseQuery query) {
        this.query = query;
    }
}
