/*
 * Pairs an int type with a count in number and a percent held as a String, so callers must parse
 * percent before any arithmetic.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class SectionDetail extends BaseModel {

	private int type;
	private int number;
	private String percent;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}
}
