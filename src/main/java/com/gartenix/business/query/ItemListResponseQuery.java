/*
 * Paged answer with Item rows plus one float averageAttendance for the whole list; the average is
 * stored as set and never computed from items here.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Item;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class ItemListResponseQuery extends ListResponseQuery {

	private List<Item> items;
	private float averageAttendance;

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	public float getAverageAttendance() {
		return averageAttendance;
	}

	public void setAverageAttendance(float averageAttendance) {
		this.averageAttendance = averageAttendance;
	}
}
