/*
 * Lets a user add a new timetable entry or edit an existing one, then sends it to the server.
 * onCreate reads the weekday, starting period, current week and operation type from the launching
 * bundle, prefills the form when editing, sets up the list pickers and requests the subject list.
 * Click handlers open pickers for subject, teacher, periods, weeks and loop mode, or start another
 * activity to choose a classroom, storing the choices in fields and text views. submitCurriculum
 * checks these fields in a fixed order and sends one request. Responses return through
 * onSuccess/onCache overloads chosen by response type, and a successful submit closes the screen
 * with RESULT_OK.
 */
package com.gartenix.biqin.ui.student;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.ui.teacher.SearchClassroomActivity;
import com.gartenix.business.model.Campus;
import com.gartenix.business.model.Classroom;
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.model.Subject;
import com.gartenix.business.model.Teacher;
import com.gartenix.business.model.Where;
import com.gartenix.business.packet.CurriculumSubmitRequest;
import com.gartenix.business.packet.CurriculumSubmitResponse;
import com.gartenix.business.packet.SubjectListRequest;
import com.gartenix.business.packet.SubjectListResponse;
import com.gartenix.business.packet.TeacherListRequest;
import com.gartenix.business.packet.TeacherListResponse;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.ListPickerDialog;
import unnamed.QueryAction;
import unnamed.ToastUtils2;

@ContentView(R.layout.activity_edit_course)
public class EditCourseActivity extends BaseActivity {
	@Resource(R.id.tv_course_name)
	public TextView tv_course_name;// 课程名称

	@Resource(R.id.tv_course_teacher)
	public TextView tv_course_teacher;

	/**
	 * When checked, the entry applies only to currentWeekIndex: the submit sends isOnlyCurrentWeek
	 * 1, skips the week range and loop mode, and the week rows ignore taps.
	 */
	@Resource(R.id.cb_the_week_operation)
	public CheckBox mCbTheWeekOperation;// 本周操作

	@Resource(R.id.tv_start_classIndex)
	public TextView tv_start_classIndex;// 开始节数
	@Resource(R.id.tv_finish_end_classIndex)
	public TextView tv_finish_end_classIndex;// 结束节数

	@Resource(R.id.ll_class_period)
	public LinearLayout mLlClassPeriod;// 第几节开始

	@Resource(R.id.et_start_from)
	public TextView et_startWeek;// 从第几周
	@Resource(R.id.et_finish_up_with)
	public TextView et_endweek;// 到第几周

	@Resource(R.id.tv_circulate_mode)
	public TextView tv_circulate_mode;// 单周、双周、每周
	@Resource(R.id.tv_week)
	public TextView tv_week;// 周几 星期一
	@Resource(R.id.tv_class_campus)
	public TextView tv_class_campus;// 校区
	@Resource(R.id.tv_class_classroom)
	public TextView tv_class_classroom;// 教室
	@Resource(R.id.btn_right)
	public Button btn_right;// 保存按钮

	@Resource(R.id.ll_circulate_mode)
	public LinearLayout ll_circulate_mode;

	/**
	 * Created once in onCreate and reused; their listeners write the chosen id into subjectId,
	 * teacherId or classroomId.
	 */
	private ListPickerDialog<Subject> subjectPicker;
	private ListPickerDialog<Teacher> teacherPicker;
	private ListPickerDialog<Classroom> classroomPicker;

	/**
	 * Holds the teachers of the subject last requested; subjects is loaded once at creation and
	 * stays null if that request fails.
	 */
	private List<Teacher> teachers;
	private List<Subject> subjects;

	/**
	 * Passed to apiRequest.send as request codes; the callbacks below ignore the code and are
	 * picked by response type.
	 */
	public static final int CODE_SUBMIT = 1;
	public static final int CODE_DETAILS = 2;
	public static final int CODE_SUBJECT_LIST = 3;
	public static final int CODE_TEACHER_LIST = 4;

	/**
	 * The submit allows at most MAX_SESSION_SLOTS - 1 periods: start 3 and end 6 give 4 and pass,
	 * while end 7 gives 5 and is rejected.
	 */
	private static final int MAX_SESSION_SLOTS = 5;

	private int startClassIndex;// 开始节数
	private int endClassIndex;// 结束节数
	private int currentWeekIndex;// 当前周，即从第几周
	private int dayOfWeek;// 周几,1~7星期一~天
	private long subjectId;
	private long teacherId;
	private long classroomId;
	private long curriculumId = -1;// 课程编号，若为-1则操作为课程的添加，否则是更新
	private int operationType;// 操作种类：编辑课程、增加课程
	/**
	 * Equals the loop picker's position plus one: 1 for 单周, 2 for 双周, 3 for 每周.
	 */
	private int loopMode = 3;// 单周、双周、每周，默认为每周
	private int classNum = 1;// 课程时长，默认为1节
	/**
	 * REQUEST_CODE_CLASSROOM is an activity-result code, and ADD_COURSE and EDIT_COURSE are
	 * compared with the bundle's "TYPE", so sharing values with the CODE_ constants does not
	 * clash.
	 */
	public static final int REQUEST_CODE_CLASSROOM = 1;
	public static final int ADD_COURSE = 2;
	public static final int EDIT_COURSE = 1;
	private ListPickerDialog campusPicker;
	/**
	 * When set, it is passed to the classroom search to narrow the results.
	 */
	private Campus campus;
	/**
	 * The cached teacher list is shown without a new request only while this equals subjectId;
	 * otherwise a tap on the teacher row asks the server again.
	 */
	private long lastTeacherSubjectId = 0L;

	/**
	 * Maps 1..7 to Monday..Sunday labels; any other value leaves the label's current text.
	 */
	private void showWeekDay(int dayOfWeek) {
		switch (dayOfWeek) {
		case 1:
			tv_week.setText("星期一");
			break;
		case 2:
			tv_week.setText("星期二");
			break;
		case 3:
			tv_week.setText("星期三");
			break;
		case 4:
			tv_week.setText("星期四");
			break;
		case 5:
			tv_week.setText("星期五");
			break;
		case 6:
			tv_week.setText("星期六");
			break;
		case 7:
			tv_week.setText("星期日");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("INTENT_BUNDLE");
		// The launcher must supply an "INTENT_BUNDLE" extra; missing dayInWeek, classIndex or
		// weekIndex keys read as 0.
		dayOfWeek = bundle.getInt("dayInWeek");
		showWeekDay(dayOfWeek);

		startClassIndex = bundle.getInt("classIndex");// 开始节数
		// In add mode endClassIndex stays 0 until picked, so with start 3 the submit computes
		// classNum 0 - 3 + 1 = -2 and asks for a duration.
		tv_start_classIndex.setText(String.valueOf(startClassIndex));
		currentWeekIndex = bundle.getInt("weekIndex");// 当前第几周

		if (bundle != null) {
			operationType = bundle.getInt("TYPE");
		}

		// Editing sets curriculumId from the stored entry so the submit updates it instead of
		// adding; fillCurriculum then overwrites the start period read above.
		if (operationType == EDIT_COURSE) {
			Curriculum curriculum = (Curriculum) bundle.getSerializable("curriculum");
			curriculumId = curriculum.getId();
			setTitle("编辑课程");
			fillCurriculum(curriculum);
		} else if (operationType == ADD_COURSE) {
			setTitle("增加课程");
			// Adding defaults the start week to the current week and leaves the end week empty.
			et_startWeek.setText(String.valueOf(currentWeekIndex));// 默认就是就是当前周次
		}

		btn_right.setText("保存");
		btn_right.setVisibility(View.VISIBLE);

		mCbTheWeekOperation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCbTheWeekOperation.isChecked()) {//通过本周修改课程，则灰掉周循环等所有选项
					ll_circulate_mode.setBackgroundColor(Color.parseColor("#EEEEEE"));
					mLlClassPeriod.setBackgroundColor(Color.parseColor("#EEEEEE"));

					// Only the loop row and the week fields are disabled; the period row is just
					// recoloured and stays clickable.
					ll_circulate_mode.setEnabled(false);
					et_startWeek.setEnabled(false);
					et_endweek.setEnabled(false);
				} else {
					ll_circulate_mode.setBackgroundResource(R.drawable.item_select);
					mLlClassPeriod.setBackgroundResource(R.drawable.item_select);

					et_startWeek.setEnabled(true);
					et_endweek.setEnabled(true);
					ll_circulate_mode.setEnabled(true);
				}
			}
		});

		// init course picker
		subjectPicker = new ListPickerDialog<>(this);
		subjectPicker.setItemClickListener(new ListPickerDialog.ItemClickListener<Subject>() {
			@Override
			public void onItemClick2(View view, Subject s, int position) {
				subjectId = s.getId();
				tv_course_name.setText(s.getName());
				// Teachers belong to a subject, so a new subject clears the teacher; -1 makes the
				// submit stop with "请选择老师" until one is picked again.
				teacherId = -1;
				tv_course_teacher.setText("");
			}
		});

		// init teacher picker
		teacherPicker = new ListPickerDialog<>(this);
		teacherPicker.setItemClickListener(new ListPickerDialog.ItemClickListener<Teacher>() {
			@Override
			public void onItemClick2(View view, Teacher t, int position) {
				teacherId = t.getId();
				tv_course_teacher.setText(t.getName());
			}
		});

		// init classroom picker
		classroomPicker = new ListPickerDialog<>(this);
		classroomPicker.setItemClickListener(new ListPickerDialog.ItemClickListener<Classroom>() {
			@Override
			public void onItemClick2(View view, Classroom c, int position) {
				classroomId = c.getId();
				tv_class_classroom.setText(c.getName());
			}
		});

		// Until this response arrives, tapping the course row shows "没有课程".
		requestSubjects();
	}

	/**
	 * Single handler for every clickable row, dispatched by view id.
	 */
	@OnClick(ids = { R.id.ll_course_name, R.id.ll_course_teacher, R.id.ll_class_classroom, R.id.btn_right, R.id.ll_circulate_mode, R.id.tv_start_classIndex, R.id.tv_finish_end_classIndex, R.id.et_start_from, R.id.et_finish_up_with, R.id.ll_class_campus })
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.ll_course_name:
			if (subjects != null && subjects.size() > 0) {
				subjectPicker.showItems(subjects);
			} else {
				ToastUtils2.show(this, "没有课程");
			}
			break;
		case R.id.ll_course_teacher:
			if (lastTeacherSubjectId == subjectId && teachers != null && teachers.size() > 0) {
				lastTeacherSubjectId = subjectId;
				teacherPicker.showItems(teachers);
			} else {
				// With no subject chosen there is nothing to query; otherwise the teacher list is
				// fetched and its handler opens the picker.
				if (subjectId<=0) {
					ToastUtils2.show(this, "请先选择课程");
				} else {
					requestTeachers();
				}
			}
			break;
		case R.id.tv_start_classIndex:
			showClassIndexPicker(1);
			break;
		case R.id.tv_finish_end_classIndex:
			showClassIndexPicker(2);
			break;
		case R.id.et_start_from:
			// The empty branch blocks the week range picker while the entry is limited to the
			// current week.
			if (mCbTheWeekOperation.isChecked()) {
			} else {
				showWeekPicker(1);
			}
			break;
		case R.id.et_finish_up_with:
			if (mCbTheWeekOperation.isChecked()) {
			} else {
				showWeekPicker(2);
			}
			break;	
		case R.id.ll_circulate_mode:
			showLoopModePicker();
			break;
		case R.id.ll_class_classroom:
			showClassroomPicker();
			break;
		case R.id.ll_class_campus:
			switchToActivityForResult(ChooseClassroomActivity.class, REQUEST_CODE_CLASSROOM);
			break;
		case R.id.btn_right:
			submitCurriculum();
			break;
		}
	}

	/**
	 * Starts the classroom search with a title, hint and, if set, the campus; the chosen room
	 * comes back in onActivityResult.
	 */
	private void showClassroomPicker() {
		Bundle bundle = new Bundle();
		bundle.putString("TITLE", "搜索教室");
		bundle.putString("INPUT_HINT", "教室名字");
		if (campus != null) {
			bundle.putSerializable("campus", campus);
		}
		switchToActivityForResult(SearchClassroomActivity.class, bundle, REQUEST_CODE_CLASSROOM);
	}

	private void showLoopModePicker() {
		ListPickerDialog picker = new ListPickerDialog<>(this);
		picker.setItemClickListener(new ListPickerDialog.ItemClickListener<String>() {
			@Override
			public void onItemClick2(View view, String s, int position) {
				// Tapping "双周" at position 1 stores loopMode 2.
				loopMode = position + 1;
				tv_circulate_mode.setText(s);
			}
		});

		List<String> list = new ArrayList<>();
		list.add("单周");
		list.add("双周");
		list.add("每周");
		picker.showItems(list);
	}

	private void initCampusPicker() {
		campusPicker = new ListPickerDialog<>(this);
		campusPicker.initCancelButton();
		campusPicker.setItemClickListener(new ListPickerDialog.ItemClickListener<Campus>() {
			public void onItemClick2(View view, Campus campus, int position) {
				EditCourseActivity.this.campus = campus;
				tv_class_campus.setText(campus.getName());
			}
		});
	}

	/**
	 * @param pickerType 1从第几周开始 2到第几周结束
	 */
	private void showWeekPicker(final int pickerType) {
		ListPickerDialog picker = new ListPickerDialog<>(this);
		picker.setItemClickListener(new ListPickerDialog.ItemClickListener<String>() {
			@Override
			public void onItemClick2(View view, String s, int position) {
				if (pickerType == 1) {
					
					String endText = et_endweek.getText().toString();
					// If the end week is 5, picking 第8周 (position 7) gives 8 > 5, so a toast is
					// shown and the start week keeps its value.
					if (!TextUtils.isEmpty(endText) && Integer.parseInt(endText) < (position + 1)) {
						ToastUtils2.show(EditCourseActivity.this, "开始时间不能大于结束时间");
					} else {
						et_startWeek.setText(position + 1 + "");
					}
				} else {
					// The end week needs a start week first and must not be below it.
					if (!TextUtils.isEmpty(et_startWeek.getText().toString())) {
						if (Integer.parseInt(et_startWeek.getText().toString()) > (position + 1)) {
							ToastUtils2.show(EditCourseActivity.this, "开始时间不能大于结束时间");
						} else {
							et_endweek.setText(position + 1 + "");
						}
					} else {
						ToastUtils2.show(EditCourseActivity.this, "请先选择从第几周开始");
					}
				}
			}
		});

		List<String> list = new ArrayList<>();
		int size = 0;
		// Week count comes from the loaded settings; with no settings or a non-positive count the
		// list falls back to 23 weeks.
		if (AppConstants.settingResponse != null) {
			size = AppConstants.settingResponse.getSemesterWeekNumber();
		}
		if (size <= 0) {
			size = 23;
		}

		for (int i = 0; i < size; ++i) {
			list.add("第" + (i + 1) + "周");
		}
		picker.showItems(list);
	}

	/**
	 * @param pickerType 1开始节数 2结束节数
	 */
	private void showClassIndexPicker(final int pickerType) {
		// Offers 12 periods; position plus one is the period number.
		ListPickerDialog picker = new ListPickerDialog<>(this);
		picker.setItemClickListener(new ListPickerDialog.ItemClickListener<String>() {
			@Override
			public void onItemClick2(View view, String s, int position) {
				if (pickerType == 1) {//开始节数
					startClassIndex = position + 1;
					tv_start_classIndex.setText(String.valueOf(startClassIndex));
				} else {
					// endClassIndex is stored before the check, so a rejected value is still kept
					// and the submit checks the order again.
					endClassIndex = position + 1;
					if (endClassIndex<startClassIndex) {
						ToastUtils2.show(EditCourseActivity.this, "结束节数不能小于开始节数，请重新选择");
					} else {
						tv_finish_end_classIndex.setText(String.valueOf(endClassIndex));
					}
				}

			}
		});

		List<String> list = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			list.add("第" + (i + 1) + "节");
		}
		picker.showItems(list);
	}

	/**
	 * Checks run in order and the first failure shows a toast and returns without sending.
	 */
	private void submitCurriculum() {
		if (subjectId <= 0) {
			ToastUtils2.show(this, "请选择课程");
			return;
		}

		if (teacherId <= 0) {
			ToastUtils2.show(this, "请选择老师");
			return;
		}

		// Start 2 and end 3 give 3 - 2 + 1 = 2 periods.
		classNum = endClassIndex - startClassIndex + 1;
		if (classNum <= 0) {
			ToastUtils2.show(this, "请选择课程时长");
			return;
		}

		if (classNum > MAX_SESSION_SLOTS - 1) {
			ToastUtils2.show(this, "课程时长不能超过" + (MAX_SESSION_SLOTS - 1) + "节");
			return;
		}

		if (startClassIndex <= 0) {
			ToastUtils2.show(this, "请选择开始节数");
			return;
		}

		if (endClassIndex <= 0) {
			ToastUtils2.show(this, "请选择结束节数");
			return;
		}
		
		// The start can be changed after the end was picked, so the order is checked again here.
		if (endClassIndex<startClassIndex) {
			ToastUtils2.show(this, "结束节数不能小于开始节数，请重新选择");
			return;
		}

		// The week range is required only when the entry is not limited to the current week.
		if (!mCbTheWeekOperation.isChecked()) {
			if (TextUtils.isEmpty(et_startWeek.getText().toString())) {
				ToastUtils2.show(this, "请输入第几周开始");
				return;
			}
			if (TextUtils.isEmpty(et_endweek.getText().toString())) {
				ToastUtils2.show(this, "请输入第几周结束");
				return;
			}
		}

		if (classroomId <= 0) {
			ToastUtils2.show(this, "请选择教室");
			return;
		}
		
		CurriculumSubmitRequest request = new CurriculumSubmitRequest();
		Curriculum curriculum = new Curriculum();
		curriculum.setId(curriculumId);
		curriculum.setSubjectId(subjectId);
		curriculum.setTeacherId(teacherId);
		curriculum.setClassNum(classNum);
		if (mCbTheWeekOperation.isChecked()) {
			curriculum.setIsOnlyCurrentWeek(1);
			curriculum.setWeekIndex(currentWeekIndex);
		} else {
			curriculum.setIsOnlyCurrentWeek(2);
			
			int startWeek = 0;
			// A text that does not parse leaves the week at 0 and the request is still sent.
			try {
				startWeek = Integer.parseInt(et_startWeek.getText().toString());
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			int endweek = 0;
			try {
				endweek = Integer.parseInt(et_endweek.getText().toString());
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			curriculum.setStartWeek(startWeek);
			curriculum.setEndWeek(endweek);
			
			curriculum.setLoop(loopMode);
		}
		curriculum.setClassroomId(classroomId);
		// Only the start period is sent; the end follows from it and classNum.
		curriculum.setClassIndex(startClassIndex);
		curriculum.setWeek(dayOfWeek);

		request.getQuery().setCurriculum(curriculum);
		MApplication.apiRequest.send(request, this, CODE_SUBMIT);
	}

	private void handleSubmitResponse(CurriculumSubmitResponse response) {
		// Status 0 means success; any other status leaves the screen open with no message from
		// this method.
		if (response.getQuery().getStatus() == 0) {
			// curriculumId is -1 in add mode, so a positive id means an edit.
			if (curriculumId > 0) {
				ToastUtils2.show(this, "修改成功");
			} else {
				ToastUtils2.show(this, "添加成功");
			}
			setResult(RESULT_OK);
			finish();
		}
	}

	private void fillCurriculum(Curriculum curriculum) {
		if (curriculum != null) {
			teacherId = curriculum.getTeacherId();
			classroomId = curriculum.getClassroomId();
			subjectId = curriculum.getSubjectId();
			
			tv_course_name.setText(curriculum.getSubjectName());// 课程名称
			tv_course_teacher.setText(curriculum.getTeacher());//与科目关联的老师

			startClassIndex = curriculum.getClassIndex();
			tv_start_classIndex.setText(String.valueOf(startClassIndex));
			if (curriculum.getLoop()==1) {
				tv_circulate_mode.setText("单周");
			}else if (curriculum.getLoop()==2) {
				tv_circulate_mode.setText("双周");
			}else{
				tv_circulate_mode.setText("每周");
			}
			// A stored entry at period 3 with classNum 2 shows end 4; with classNum 0 the end
			// equals the start.
			if (curriculum.getClassNum()>0) {
				classNum = curriculum.getClassNum();
				endClassIndex = startClassIndex + classNum - 1;
			}else{
				endClassIndex = startClassIndex;
			}
			tv_finish_end_classIndex.setText(String.valueOf(endClassIndex));

			// Only the checkbox state is restored; the week fields are filled from the stored
			// entry either way.
			mCbTheWeekOperation.setChecked(curriculum.getIsOnlyCurrentWeek() == 1);
			et_startWeek.setText(String.valueOf(curriculum.getStartWeek()));// 开始周
			et_endweek.setText(String.valueOf(curriculum.getEndWeek()));

			tv_class_classroom.setText(curriculum.getClassroom());
		}
	}

	private void requestSubjects() {
		SubjectListRequest request = new SubjectListRequest();
		// Limit and page -1 with action ONE ask for every subject in one unpaged list, filtered by
		// where type 1.
		request.getQuery().setAction(QueryAction.ONE);// 不用分页
		Table table = new Table();
		table.setLimit(-1);
		table.setPage(-1);// 不用分页
		Where where=new Where();
		where.setType(1);
		table.setWhere(where);
		request.getQuery().setTable(table);
		MApplication.apiRequest.send(request, this, CODE_SUBJECT_LIST);
	}

	private void handleSubjectListResponse(SubjectListResponse response) {
		if (response.getQuery().getStatus() == 0) {
			subjects = response.getQuery().getSubjects();
		}
	}

	private void requestTeachers() {
		TeacherListRequest request = new TeacherListRequest();
		// Asks only for teachers of the currently chosen subject.
		request.getQuery().setSubjectId(subjectId);
		MApplication.apiRequest.send(request, this, CODE_TEACHER_LIST);
	}

	private void handleTeacherListResponse(TeacherListResponse response) {
		if (response.getQuery().getStatus() == 0) {
			teachers = response.getQuery().getTeachers();
			if (teachers.size() <= 0) {
				ToastUtils2.show(this, "该课程没有老师");
				return;
			}
			// The picker opens as soon as the list arrives, so one tap on the teacher row both
			// loads and shows the teachers.
			teacherPicker.showItems(teachers);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK from the classroom search or a campus's room list carries a classroom,
		// so a cancelled search keeps the previous choice.
		if (requestCode == REQUEST_CODE_CLASSROOM && resultCode == RESULT_OK) {
			// The result intent must carry a Serializable "classroom"; the campus label is taken
			// from that room.
			Classroom c = (Classroom) data.getSerializableExtra("classroom");
			classroomId = c.getId();
            tv_class_classroom.setText(c.getName());
			tv_class_campus.setText(c.getCampus());
		}
	}

	/**
	 * Called by apiRequest with the response type deciding the overload; the request code is not
	 * used.
	 */
	public void onSuccess(TeacherListResponse response, int requestCode) {
		handleTeacherListResponse(response);
	}

	public void onSuccess(SubjectListResponse response, int requestCode) {
		handleSubjectListResponse(response);
	}

	public void onSuccess(CurriculumSubmitResponse response, int requestCode) {
		handleSubmitResponse(response);
	}

	/**
	 * A progress dialog is shown for the length of each request.
	 */
	public void onStart(int requestCode) {
		progressDialogShow();
	}

	public void onFinish(int requestCode) {
		progressDialogDismiss();
	}

	/**
	 * Cached responses go through the same handlers, so a cached teacher list also opens the
	 * picker.
	 */
	public void onCache(TeacherListResponse response, int requestCode) {
		handleTeacherListResponse(response);
	}

	public void onCache(SubjectListResponse response, int requestCode) {
		handleSubjectListResponse(response);
	}
}
