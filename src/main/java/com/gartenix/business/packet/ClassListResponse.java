/*
 * Class list response carrying a ClassListResponseQuery under JSON name q; getQuery returns null
 * until setQuery or deserialization assigns it.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.ClassListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class ClassListResponse extends ListResponse {
    @JSONField(name="q")
    private ClassListResponseQuery query;


    public ClassListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(ClassListResponseQuery query) {
        this.query = query;
    }
}
