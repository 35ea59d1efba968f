/*
 * Response query that carries two Curriculum objects, a main one and an elective one.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Curriculum;
import com.gartenix.openapi.model.ResponseQuery;

public class CurriculumResponseQuery extends ResponseQuery {

	private Curriculum curriculum;
	/**
	 * Both fields share a type but are set and read separately, and neither setter touches the
	 * other field; each stays null until set.
	 */
	private Curriculum electiveCurriculum;

	public Curriculum getElectiveCurriculum() {
		return electiveCurriculum;
	}

	public void setElectiveCurriculum(Curriculum electiveCurriculum) {
		this.electiveCurriculum = electiveCurriculum;
	}

	public Curriculum getCurriculum() {
		return curriculum;
	}

	public void setCurriculum(Curriculum curriculum) {
		this.curriculum = curriculum;
	}

}
