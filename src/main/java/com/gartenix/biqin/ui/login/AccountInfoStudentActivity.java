/*
 * Shows the signed-in student's profile, read from the shared AppConstants.currentUser, on one
 * screen. onCreate fills every text row once, and the login button moves on to the student main
 * screen. The school, faculty and class rows are filled only when those objects exist, and the
 * faculty and class rows are hidden when their data is missing.
 */
package com.gartenix.biqin.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.business.model.Faculty;
import com.gartenix.business.model.School;
import com.gartenix.business.model.User;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import unnamed.AppConstants;

/**
 * 类描述：学生账号信息
 */
@ContentView(R.layout.activity_account_info)
public class AccountInfoStudentActivity extends BaseActivity {
	@Resource(R.id.tv_account_name)
	private TextView nameText;
	@Resource(R.id.tv_account_student_id)
	private TextView studentIdText;
	@Resource(R.id.tv_account_sex)
	private TextView sexText;
	@Resource(R.id.tv_account_enrollment_year)
	private TextView enrollmentYearText;
	@Resource(R.id.tv_account_info_college)
	private TextView collegeText;
	@Resource(R.id.tv_account_info_faculty)
	private TextView facultyText;
	@Resource(R.id.tv_account_info_specialty)
	private TextView specialtyText;
	@Resource(R.id.tv_account_info_class)
	private TextView classText;
	@Resource(R.id.tv_account_info_education)
	private TextView educationText;
	@Resource(R.id.tv_account_info_instructor)
	private TextView instructorText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("个人信息");

		fillUserInfo();
	}

	private void fillUserInfo() {
		User user = AppConstants.currentUser;

		nameText.setText(user.getName());
		// String.valueOf turns the numeric id into text, because a bare int passed to setText
		// would be read as a string resource id.
		studentIdText.setText(String.valueOf(user.getStudentId()));
		// Sex code 1 shows 男, and any other value, including 0, shows 女.
		sexText.setText(user.getSex() == 1 ? "男" : "女");

		School school = user.getSchool();

		// Without a school, the enrollment year, college, faculty, specialty and class rows keep
		// whatever text the layout gives them.
		if (school != null) {
			school.getGrade();
			// Only the first four characters are kept, so "2019-09-01" becomes "2019年". Shorter or
			// empty values are shown unchanged.
			if (!TextUtils.isEmpty(user.getEnrollmentYear()) && user.getEnrollmentYear().length() >= 4) {
				enrollmentYearText.setText(user.getEnrollmentYear().substring(0, 4) + "年");
			} else {
				enrollmentYearText.setText(user.getEnrollmentYear());
			}

			collegeText.setText(school.getName());

			Faculty faculty = school.getFaculty();
			if (faculty != null) {
				facultyText.setText(faculty.getName());
				facultyText.setVisibility(View.VISIBLE);
			} else {
				facultyText.setVisibility(View.GONE);
			}

			if (school.getSpecialty() != null && !TextUtils.isEmpty(school.getSpecialty().getName())) {
				specialtyText.setText(school.getSpecialty().getName());
			}

			// The class row is hidden when there is no class or its name is empty, not only when
			// the class object is null.
			if (school.getClazz() != null && !TextUtils.isEmpty(school.getClazz().getName())) {
				classText.setText(school.getClazz().getName());
				classText.setVisibility(View.VISIBLE);
			} else {
				classText.setVisibility(View.GONE);
			}
		}

		// Education and instructor do not depend on the school, so they are set even when it is
		// null.
		educationText.setText(user.getEducation());
		instructorText.setText(user.getInstructor());
	}

	@Override
	@OnClick(R.id.btn_account_info_login)
	public void onClick_Event(View v) {
		super.onClick_Event(v);

		switch (v.getId()) {
		case R.id.btn_account_info_login:
			// The login button always goes to MainStudentActivity.
			switchToActivity(MainStudentActivity.class);

			break;

		default:
			break;
		}
	}
}
