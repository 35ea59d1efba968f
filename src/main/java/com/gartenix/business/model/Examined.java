/*
 * Holds an integer status and an image path, both returned as last set; the status is 0 and the
 * path null before any setter runs.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class Examined extends BaseModel {

	private int status;
	private String imagePath;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
