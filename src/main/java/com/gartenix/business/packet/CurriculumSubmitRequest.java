/*
 * Curriculum submit request carrying a CurriculumRequestQuery under JSON name q; the query is
 * created with the packet, so callers can fill it through getQuery directly.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.CurriculumRequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Request;

public class CurriculumSubmitRequest extends Request {

    @JSONField(name = "q")
    private CurriculumRequestQuery query = new CurriculumRequestQuery();

    public CurriculumRequestQuery getQuery() {
        return query;
    }

    public void setQuery(CurriculumRequestQuery query) {
        this.query = query;
    }

}
