/*
 * Campus list response carrying a CampusListResponseQuery under JSON name q, which is null until
 * assigned through setQuery.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.CampusListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class CampusListResponse extends ListResponse {
    @JSONField(name = "q")
   private CampusListResponseQuery query;

    public CampusListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(CampusListResponseQuery query) {
        this.query = query;
    }
}
