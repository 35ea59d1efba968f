/*
 * Details response whose payload under JSON name q is a SubjectListResponseQuery; it has no
 * default and reads null until set.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.SubjectListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Response;

public class ClassCadreDetailsResponse extends Response {
    @JSONField(name = "q")
    private SubjectListResponseQuery query;

    public SubjectListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(SubjectListResponseQuery query) {
        this.query = query;
    }

}
