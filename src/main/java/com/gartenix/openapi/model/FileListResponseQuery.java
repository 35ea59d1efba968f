package com.gartenix.openapi.model;

import java.util.List;

/**
 * Answer of an upload: the stored files and their ids.
 */
public class FileListResponseQuery extends ListResponseQuery {

	protected List<File> files;
	protected List<Long> ids;

	public List<File> getFiles() {
		return files;
	}

	public void setFiles(List<File> files) {
		this.files = files;
	}

	public List<Long> getIds() {
		return ids;
	}

	public void setIds(List<Long> ids) {
		this.ids = ids;
	}
}
