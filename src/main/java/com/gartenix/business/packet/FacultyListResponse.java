/*
 * Faculty list response holding a FacultyListResponseQuery under JSON name q; no default is
 * created, so getQuery returns null until set.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.FacultyListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class FacultyListResponse extends ListResponse {

    @JSONField(name="q")
    private FacultyListResponseQuery query;

    public FacultyListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(FacultyListResponseQuery query) {
        this.query = query;
    }
}
