/*
 * Details request carrying an AttendanceDetailsRequestQuery under JSON name q; the query is
 * created with the packet, so callers can fill it through getQuery without calling setQuery first.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.AttendanceDetailsRequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.DetailsRequest;

public class AttendanceDetailsRequest extends DetailsRequest {
    @JSONField(name = "q")
    private AttendanceDetailsRequestQuery query=new AttendanceDetailsRequestQuery();

    public AttendanceDetailsRequestQuery getQuery() {
        return query;
    }

    public void setQuery(AttendanceDetailsRequestQuery query) {
        this.query = query;
    }
}
