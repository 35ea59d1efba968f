/*
 * Empty subclass of ListRequest that adds no fields or behaviour.
 */
package com.gartenix.business.packet;

import com.gartenix.openapi.packet.ListRequest;

public class SchoolListRequest extends ListRequest {

}
