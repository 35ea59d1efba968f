/*
 * Schedule submit request declaring nothing beyond Request.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.Request;

public class CurriculumScheduleSubmitRequest  extends Request {
}
