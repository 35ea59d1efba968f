/*
 * Details request carrying a CurriculumDetailsRequestQuery under JSON name q, created with the
 * packet, so getQuery is non-null unless setQuery passes null.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.DetailsRequest;

public class CurriculumDetailsRequest extends DetailsRequest {
    @JSONField(name = "q")
    private CurriculumDetailsRequestQuery query = new CurriculumDetailsRequestQuery();

    public CurriculumDetailsRequestQuery getQuery() {
        return query;
    }

    public void setQuery(CurriculumDetailsRequestQuery query) {
        this.query = query;
    }
}
