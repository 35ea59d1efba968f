/*
 * List request adding no fields; all its state comes from ListRequest.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.ListRequest;

public class AttendanceDataListRequest extends ListRequest {

}
