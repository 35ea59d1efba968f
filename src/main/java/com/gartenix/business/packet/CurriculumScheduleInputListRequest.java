/*
 * List request that clears the table on the inherited query at construction.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.ListRequest;

public class CurriculumScheduleInputListRequest extends ListRequest {

    public CurriculumScheduleInputListRequest() {
        getQuery().setTable(null);
    }

}
