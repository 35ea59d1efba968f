package com.gartenix.openapi.model;

/**
 * Query of a list request: paging, order and filter live in the table ("table":{...}; omitted
 * when null).
 */
public class ListRequestQuery extends RequestQuery {

	protected Table table = new Table();

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}
}
