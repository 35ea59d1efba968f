/*
 * Report entry with three integer codes (type, errorType and classIndex) and an imagePath string.
 * All four are independent get/set properties, and nothing here checks their ranges.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class Report extends BaseModel {

	private int type;
	private int errorType;
	private int classIndex;
	private String imagePath;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public int getClassIndex() {
		return classIndex;
	}

	public void setClassIndex(int classIndex) {
		this.classIndex = classIndex;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
