package com.gartenix.openapi.model;

import com.gartenix.business.model.Where;

import unnamed.JsonMapper;

/**
 * Paging, order and filter of a list query. page is 1-based; page = -1 and limit = -1 mean no
 * paging. orderType: 1 ascending, 2 descending, 0 server default.
 */
public class Table {

	protected int page = 1;
	protected int limit = 20;
	protected int orderType;
	protected int orderBy;
	protected Where where;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	/** Never null: a filter is created on first use. */
	public Where getWhere() {
		if (where == null) {
			where = new Where();
		}
		return where;
	}

	public void setWhere(Where where) {
		this.where = where;
	}

	@Override
	public String toString() {
		String json = "";
		try {
			json = JsonMapper.toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
