/*
 * Classroom list response carrying a ClassroomListResponseQuery under JSON name q; no default
 * instance exists, so getQuery returns null until it is set.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.ClassroomListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class ClassroomListResponse extends ListResponse {
    @JSONField(name="q")
    private ClassroomListResponseQuery query;

    public ClassroomListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(ClassroomListResponseQuery query) {
        this.query = query;
    }
}
