/*
 * Holds a selection flag and an attendance value; only the flag carries JSONField with
 * notCombination, and its accessors are named getIsSelected and setIsSelected.
 */
package com.gartenix.business.model;

import com.gartenix.openapi.ann.JSONField;

import unnamed.BaseModel;

public class Faculty extends BaseModel {

	@JSONField(notCombination = true)
	private boolean isSelected;
	private float attendance;

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public float getAttendance() {
		return attendance;
	}

	public void setAttendance(float attendance) {
		this.attendance = attendance;
	}
}
