/*
 * Details request built on Request rather than DetailsRequest, with a Submit2RequestQuery under
 * JSON name q created together with the packet.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.Submit2RequestQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Request;

public class ClassCadreDetailsRequest extends Request {
    @JSONField(name = "q")
    private Submit2RequestQuery query = new Submit2RequestQuery();

    public Submit2RequestQuery getQuery() {
        return query;
    }

    public void setQuery(Submit2RequestQuery query) {
        this.query = query;
    }
}
