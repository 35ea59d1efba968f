/*
 * Entity request that carries a ReportRequestQuery, which the overridden getQuery returns.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.ReportRequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.EntityRequest;

public class ReportSubmitRequest extends EntityRequest {

    /**
     * Protected and created eagerly, so subclasses can reach it directly and getQuery starts
     * non-null.
     */
    @JSONField(name = "q")
    protected ReportRequestQuery query = new ReportRequestQuery();

    @Override
    public ReportRequestQuery getQuery() {
        return query;
    }

    public void setQuery(ReportRequestQuery query) {
        this.query = query;
    }
}
