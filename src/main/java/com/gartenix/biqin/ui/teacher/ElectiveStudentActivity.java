package com.gartenix.biqin.ui.teacher;

import android.os.Bundle;

import com.gartenix.biqin.ui.student.GradeDetailsActivity;
import com.gartenix.business.model.Curriculum;

/**
 * Students of one elective course, for giving their usual score (opened from the teacher's own
 * course list). It is GradeDetailsActivity without a class: the course's subject alone selects the
 * students and is the course the scores are written to.
 */
public class ElectiveStudentActivity extends GradeDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // GradeDetailsActivity reads "subjectId" from the same bundle, so it is put there first.
        Bundle bundle = getIntentBundle();
        Curriculum curriculum = (Curriculum) bundle.getSerializable("curriculum");
        if (curriculum != null) {
            bundle.putLong("subjectId", curriculum.getSubjectId());
        }
        super.onCreate(savedInstanceState);
        if (curriculum != null) {
            setTitle(curriculum.getSubjectName());
        }
    }
}
