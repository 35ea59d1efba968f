/*
 * List response query whose squads field holds the returned Squad entities, beside the inherited
 * total over all pages.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Squad;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.List;

public class SquadListResponseQuery extends ListResponseQuery {

	private List<Squad> squads;

	public List<Squad> getSquads() {
		return squads;
	}

	public void setSquads(List<Squad> squads) {
		this.squads = squads;
	}
}
