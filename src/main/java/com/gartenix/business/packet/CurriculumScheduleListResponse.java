/*
 * Schedule list response carrying a WeekIndexListResponseQuery under JSON name q; no default is
 * created, so getQuery returns null until set.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.WeekIndexListResponseQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.ListResponse;

public class CurriculumScheduleListResponse extends ListResponse {

    @JSONField(name = "q")
    private WeekIndexListResponseQuery query;


    public WeekIndexListResponseQuery getQuery() {
        return query;
    }

    public void setQuery(WeekIndexListResponseQuery query) {
        this.query = query;
    }

}
