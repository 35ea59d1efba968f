/*
 * Schedule input list response using RecordListResponseQuery as its payload under JSON name q; the
 * field starts null and must be set before reading.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.RecordListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class CurriculumScheduleInputListResponse extends ListResponse {

    @JSONField(name="q")
    private RecordListResponseQuery query;

    public RecordListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(RecordListResponseQuery query) {
        this.query = query;
    }
}
