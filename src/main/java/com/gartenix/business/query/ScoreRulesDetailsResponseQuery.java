/*
 * Response query that carries one Rule beside the inherited status, desc and timestamp; rule stays
 * null until setRule is called.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Rule;
import com.gartenix.openapi.model.ResponseQuery;

public class ScoreRulesDetailsResponseQuery extends ResponseQuery {

	private Rule rule;

	public Rule getRule() {
		return rule;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}
}
