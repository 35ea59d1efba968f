package com.gartenix.openapi.model;

/**
 * Query of a SubmitRequest: a text content.
 */
public class SubmitRequestQuery extends EntityRequestQuery {

	protected String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
