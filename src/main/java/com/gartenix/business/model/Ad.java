/*
 * Holds an ad's image path and link as two strings, each returned by its getter exactly as last
 * set, or null before any setter runs.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class Ad extends BaseModel {

	private String imagePath;
	private String link;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
