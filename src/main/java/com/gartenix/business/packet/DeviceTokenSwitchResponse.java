package com.gartenix.business.packet;

import com.gartenix.openapi.packet.Response;

/**
 * Answer to DeviceTokenSwitchRequest; only the status inherited from Response is read.
 */
public class DeviceTokenSwitchResponse extends Response {

}
