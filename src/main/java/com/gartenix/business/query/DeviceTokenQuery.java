/*
 * Request query that holds a device token and three int settings for notices, each kept in a plain
 * field with its own getter and setter.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.RequestQuery;

public class DeviceTokenQuery extends RequestQuery {

	/**
	 * Null until setDeviceToken is called.
	 */
	private String deviceToken;//设备号
	/**
	 * The int fields default to 0, so a value that was never set looks the same as an explicit 0.
	 */
	private int signNotice;//签到提醒
	private int open;//是否开启
	private int raiseHandsNotice;//举手开始提醒

	public int getRaiseHandsNotice() {
		return raiseHandsNotice;
	}

	public void setRaiseHandsNotice(int raiseHandsNotice) {
		this.raiseHandsNotice = raiseHandsNotice;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public int getSignNotice() {
		return signNotice;
	}

	public void setSignNotice(int signNotice) {
		this.signNotice = signNotice;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}
}
