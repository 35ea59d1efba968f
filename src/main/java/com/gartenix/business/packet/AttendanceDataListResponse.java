/*
 * List response holding an ItemListResponseQuery under JSON name q; the query is null until
 * setQuery or deserialization assigns it.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.ItemListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class AttendanceDataListResponse extends ListResponse {

    @JSONField(name="q")
    private ItemListResponseQuery query;


    public ItemListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(ItemListResponseQuery query) {
        this.query = query;
    }

}
