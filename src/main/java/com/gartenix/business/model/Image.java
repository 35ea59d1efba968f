/*
 * Wraps a single path string, returned as last set, or null before the setter runs.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class Image extends BaseModel {

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
