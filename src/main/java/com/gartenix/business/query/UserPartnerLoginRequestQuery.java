/*
 * Request query for a login through a partner account, carrying an openId, a display name, an int
 * sex and an image path; sex stays 0 and the strings stay null unless set.
 */
package com.gartenix.business.query;

import com.gartenix.openapi.model.RequestQuery;

public class UserPartnerLoginRequestQuery extends RequestQuery {

	private String openId;
	private String name;
	private int sex;
	private String imagePath;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
