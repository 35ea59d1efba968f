/*
 * Curriculum list request with an eagerly created ListRequestQuery2 under JSON name q; unlike the
 * college request, this class does not touch its table.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.ListRequestQuery2;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListRequest;

public class CurriculumListRequest extends ListRequest {
    @JSONField(name = "q")
    private ListRequestQuery2 query = new ListRequestQuery2();

    public ListRequestQuery2 getQuery() {
        return query;
    }

    public void setQuery(ListRequestQuery2 query) {
        this.query = query;
    }
}
