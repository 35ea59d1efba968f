/*
 * Class time list response holding a ClassTimeListResponseQuery under JSON name q; the field
 * starts null, so callers must check it before reading results.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.ClassTimeListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class ClassTimeListResponse extends ListResponse {

    @JSONField(name="q")
    private ClassTimeListResponseQuery query;

    public ClassTimeListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(ClassTimeListResponseQuery query) {
        this.query = query;
    }
}
