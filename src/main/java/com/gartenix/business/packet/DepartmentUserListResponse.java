/*
 * Department user list response built on ListResponseQuery that uses DepartmentListResponseQuery
 * as its payload under JSON name q; the field is null until setQuery assigns it.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.DepartmentListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.model.ListResponseQuery;

public class DepartmentUserListResponse extends ListResponseQuery {

    @JSONField(name = "q")
    private DepartmentListResponseQuery query;

    public DepartmentListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(DepartmentListResponseQuery query) {
        this.query = query;
    }
}
