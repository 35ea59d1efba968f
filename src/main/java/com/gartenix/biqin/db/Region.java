package com.gartenix.biqin.db;

/**
 * One row of the region table read by RegionDao.
 */
public class Region {

	private int id;// 区域代码
	private String name;
	private int parentId;// 上级区域代码
	private int deep;// 层级：1省 2市 3区县 4乡镇

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getDeep() {
		return deep;
	}

	public void setDeep(int deep) {
		this.deep = deep;
	}
}
