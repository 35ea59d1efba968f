/*
 * Curriculum submit response adding nothing to Response.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.Response;

public class CurriculumSubmitResponse extends Response {
}
