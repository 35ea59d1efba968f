/*
 * Shows the signed-in teacher's name, job id, sex, school and job, taken from
 * AppConstants.currentUser, and the login button opens the student main screen. The fields are
 * filled once in onCreate.
 */
package com.gartenix.biqin.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.business.model.User;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import unnamed.AppConstants;

/**
 * 类描述：教师账号信息
 */
@ContentView(R.layout.activity_account_info_teacher)
public class AccountInfoTeacherActivity extends BaseActivity {

	@Resource(R.id.tv_account_name)
	private TextView nameText;
	@Resource(R.id.tv_account_student_id)
	private TextView jobIdText;
	@Resource(R.id.tv_account_sex)
	private TextView sexText;
	@Resource(R.id.tv_account_info_school)
	private TextView schoolText;
	@Resource(R.id.tv_account_info_job)
	private TextView jobText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("个人信息");

		fillUserInfo();
	}

	private void fillUserInfo() {
		// With no current user, every row keeps its layout text instead of being cleared.
		if (AppConstants.currentUser == null) {
			return;
		}
		User user = AppConstants.currentUser;

		nameText.setText(user.getName());
		// The job id is passed to setText directly, unlike the student screen, which converts its
		// id with String.valueOf.
		jobIdText.setText(user.getJobId());
		// Code 1 shows 男, and every other value shows 女.
		sexText.setText(user.getSex() == 1 ? "男" : "女");

		if (user.getSchool() != null) {
			schoolText.setText(user.getSchool().getName());
		}
		jobText.setText(user.getJob());
	}

	@Override
	@OnClick(R.id.btn_account_info_login)
	public void onClick_Event(View v) {
		super.onClick_Event(v);

		switch (v.getId()) {
		case R.id.btn_account_info_login:
			// This is the same destination as the student account screen.
			switchToActivity(MainStudentActivity.class);

			break;

		default:
			break;
		}
	}
}
