package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.view.View;

import com.gartenix.biqin.app.MApplication;
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.packet.CurriculumDetailsRequest;
import com.gartenix.business.packet.CurriculumDetailsRequestQuery;
import com.gartenix.business.packet.CurriculumDetailsResponse;

import unnamed.QueryAction;

/**
 * A timetable cell tapped in CourseTableFragment, in EditCourseActivity's form. TYPE 2 (an empty
 * cell marked for a new course) is its add form at the cell's weekday, period and week. TYPE 1 (a
 * course in the table) comes without the curriculum the edit form needs, so the course at that
 * cell is fetched first and the screen then reopens as the edit form. Without isEdit nothing can
 * be saved.
 */
public class EditCourseNewActivity extends EditCourseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntentBundle();
		boolean fetch = bundle.getInt("TYPE") == EDIT_COURSE && bundle.getSerializable("curriculum") == null;
		if (fetch) {
			// Neither add nor edit until the course is here.
			bundle.putInt("TYPE", 0);
		}
		super.onCreate(savedInstanceState);
		if (fetch) {
			setTitle("编辑课程");
			tv_course_name.setText(bundle.getString("COURSE"));
			requestCurriculum(bundle);
		}
		if (!bundle.getBoolean("isEdit")) {
			setTitle("课程详情");
			btn_right.setVisibility(View.GONE);
		}
	}

	/**
	 * The course of this class at the cell's weekday, period and week.
	 */
	private void requestCurriculum(Bundle bundle) {
		CurriculumDetailsRequest request = new CurriculumDetailsRequest();
		CurriculumDetailsRequestQuery query = request.getQuery();
		query.setAction(QueryAction.ONE);
		query.setId(bundle.getLong("classId"));
		query.setWeek(bundle.getInt("dayInWeek"));
		query.setClassIndex(bundle.getInt("classIndex"));
		query.setWeekIndex(bundle.getInt("weekIndex"));
		MApplication.apiRequest.send(request, this, CODE_DETAILS);
	}

	public void onSuccess(CurriculumDetailsResponse response, int requestCode) {
		Curriculum curriculum = response.getQuery().getCurriculum();
		if (response.getQuery().getStatus() == 0 && curriculum != null) {
			// The intent keeps this bundle, so the recreated screen opens the edit form.
			Bundle bundle = getIntentBundle();
			bundle.putInt("TYPE", EDIT_COURSE);
			bundle.putSerializable("curriculum", curriculum);
			recreate();
		}
	}
}
