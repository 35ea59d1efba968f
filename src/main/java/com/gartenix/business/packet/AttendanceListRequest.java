/*
 * Attendance list request with no fields of its own beyond ListRequest.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.ListRequest;

public class AttendanceListRequest extends ListRequest {
}
