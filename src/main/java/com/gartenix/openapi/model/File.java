/*
 * Plain holder of an uploaded file's id, name and path, used as the element type of
 * FileListResponseQuery.files in an upload answer.
 */
package com.gartenix.openapi.model;

/**
 * An uploaded file; path is relative to ApiConfig.uploadUrl.
 */
public class File {

	protected long id;
	protected String name;
	protected String path;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
