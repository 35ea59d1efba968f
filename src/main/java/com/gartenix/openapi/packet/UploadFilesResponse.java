package com.gartenix.openapi.packet;

import com.gartenix.openapi.ann.JSONField;
import com.gartenix.openapi.model.FileListResponseQuery;

/**
 * Answer of AIIRequest.sendFiles: ids and paths of the stored files.
 */
public class UploadFilesResponse extends Response {

	@JSONField(name = "q")
	protected FileListResponseQuery query = new FileListResponseQuery();

	@Override
	public FileListResponseQuery getQuery() {
		return query;
	}

	public void setQuery(FileListResponseQuery query) {
		this.query = query;
	}
}
