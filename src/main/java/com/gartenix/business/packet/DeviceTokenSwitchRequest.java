/*
 * Request carrying a DeviceTokenQuery under JSON name q; the query is created with the packet, so
 * getQuery is non-null unless setQuery passes null.
 */
package com.gartenix.business.packet;

import com.gartenix.business.query.DeviceTokenQuery;
import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.packet.Request;

public class DeviceTokenSwitchRequest extends Request {

    @JSONField(name="q")
    private DeviceTokenQuery query = new DeviceTokenQuery();

    public DeviceTokenQuery getQuery() {
        return query;
    }

    public void setQuery(DeviceTokenQuery query) {
        this.query = query;
    }
}
