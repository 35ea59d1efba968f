/*
 * Class attendance list response whose payload, under JSON name q, is a ClassListResponseQuery
 * that remains null until set.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.ClassListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class ClassAttendanceListResponse extends ListResponse {
    @JSONField(name="q")
    private ClassListResponseQuery query;

    public ClassListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(ClassListResponseQuery query) {
        this.query = query;
    }
}
