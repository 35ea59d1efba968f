/*
 * Holds one boolean select flag, which is false until setSelect is called; the JSONField
 * annotation with notCombination set applies to this field only.
 */
package com.gartenix.business.model;

import com.gartenix.openapi.ann.JSONField;

import unnamed.BaseModel;

public class Campus extends BaseModel {

	@JSONField(notCombination = true)
	private boolean select;

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
