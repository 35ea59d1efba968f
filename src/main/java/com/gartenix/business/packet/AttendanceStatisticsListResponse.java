/*
 * List response carrying an AttendanceStatisticsListResponseQuery under JSON name q; the field has
 * no initializer, so readers must handle a null query when nothing has been set.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.AttendanceStatisticsListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class AttendanceStatisticsListResponse extends ListResponse {

    @JSONField(name="q")
    private AttendanceStatisticsListResponseQuery query;

    public AttendanceStatisticsListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(AttendanceStatisticsListResponseQuery query) {
        this.query = query;
    }

}
