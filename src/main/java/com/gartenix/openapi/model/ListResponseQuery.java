package com.gartenix.openapi.model;

/**
 * Response query of a list: total is the server's row count over all pages.
 */
public class ListResponseQuery extends ResponseQuery {

	protected int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
