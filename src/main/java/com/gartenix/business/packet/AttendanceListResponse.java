/*
 * List response holding an AttendanceListResponseQuery under JSON name q; no default is created,
 * so getQuery returns null until the query is set.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.AttendanceListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class AttendanceListResponse extends ListResponse {

    @JSONField(name="q")
    private AttendanceListResponseQuery query;

    public AttendanceListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(AttendanceListResponseQuery query) {
        this.query = query;
    }
}
