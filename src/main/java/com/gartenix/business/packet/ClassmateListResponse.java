/*
 * Classmate list response using UserListResponseQuery as its payload under JSON name q; the query
 * is null until assigned.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.UserListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class ClassmateListResponse extends ListResponse {

    @JSONField(name="q")
    private UserListResponseQuery query;

    public UserListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(UserListResponseQuery query) {
        this.query = query;
    }
}
