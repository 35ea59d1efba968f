/*
 * Entity request query that carries one Curriculum object, which stays null until setCurriculum is
 * called.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Curriculum;
import com.gartenix.openapi.model.EntityRequestQuery;

public class CurriculumRequestQuery extends EntityRequestQuery {

	private Curriculum curriculum;

	public Curriculum getCurriculum() {
		return curriculum;
	}

	public void setCurriculum(Curriculum curriculum) {
		this.curriculum = curriculum;
	}

}
