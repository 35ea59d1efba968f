/*
 * Contact list response carrying a ContactListResponseQuery under JSON name q; the query is null
 * until set.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class ContactListResponse extends ListResponse {
    @JSONField(name="q")
    private ContactListResponseQuery query;

    public ContactListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(ContactListResponseQuery query) {
        this.query = query;
    }
}
