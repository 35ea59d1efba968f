/*
 * Request that carries a RuleRequestQuery, which the overridden getQuery returns with a narrowed
 * type.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.RuleRequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Request;

public class ScoreRulesSubmitRequest extends Request {

    /**
     * Created eagerly, so getQuery is non-null unless setQuery is given null.
     */
    @JSONField(name = "q")
    private RuleRequestQuery query = new RuleRequestQuery();

    @Override
    public RuleRequestQuery getQuery() {
        return query;
    }

    public void setQuery(RuleRequestQuery query) {
        this.query = query;
    }
}
