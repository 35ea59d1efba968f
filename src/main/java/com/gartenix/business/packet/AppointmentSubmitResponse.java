/*
 * Submit response adding nothing to Response; only its type differs.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.Response;

public  class  AppointmentSubmitResponse extends Response {

}
