/*
 * Pairs a period number with its start time; the setter stores the time string without checking
 * it, so keeping the HH:mm form is up to callers.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class ClassTime extends BaseModel {

	private int indexs;// 课节序号，本地表按此列查找
	private String startTime;// HH:mm

	public int getIndexs() {
		return indexs;
	}

	public void setIndexs(int indexs) {
		this.indexs = indexs;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
