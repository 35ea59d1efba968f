/*
 * Lets the user pick one of four feedback options for a curriculum and submits it as a report.
 * onCreate sets up the toolbar, reads the curriculum id from the launching intent and attaches the
 * check listener. The listener keeps at most one box checked and stores that box's tag as
 * selectedOption. The submit tap sends the report and closes the screen straight away, so the
 * request callbacks only show toasts.
 */
package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.packet.ReportSubmitRequest;
import com.gartenix.business.packet.ReportSubmitResponse;
import com.gartenix.business.query.ReportRequestQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.List;

import unnamed.QueryAction;
import unnamed.ToastUtils2;

@ContentView(R.layout.activity_question_feedback)
public class QuestionFeedbackActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	
	@Resource(R.id.toolbar) private Toolbar toolbar;
	@Resource(R.id.cb_01)private CheckBox  cbOption01;    //选项
	@Resource(R.id.cb_02)private CheckBox  cbOption02;    //选项
	@Resource(R.id.cb_03)private CheckBox  cbOption03;    //选项
	@Resource(R.id.cb_04)private CheckBox  cbOption04;    //选项
	
	/**
	 * -1 means no option is chosen; otherwise it holds the integer tag of the checked box, which
	 * submitReport passes to QueryAction.fromIndex.
	 */
	private int selectedOption = -1;   //当前选择选项的
	private int curriculumId;
	private List<CheckBox>  optionCheckBoxes = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolbar();
		readIntentExtras();
		bindOptions();
	}
	
	private void bindOptions(){
		cbOption01.setOnCheckedChangeListener(this);
		cbOption02.setOnCheckedChangeListener(this);
		cbOption03.setOnCheckedChangeListener(this);
		cbOption04.setOnCheckedChangeListener(this);
		optionCheckBoxes.add(cbOption01);
		optionCheckBoxes.add(cbOption02);
		optionCheckBoxes.add(cbOption03);
		optionCheckBoxes.add(cbOption04);
	}
	
	private void readIntentExtras() {
		Bundle mBundle = getIntent().getBundleExtra("INTENT_BUNDLE");
		if(mBundle != null){
			// Read as a long and cast to int; it stays 0 when the bundle is missing.
			curriculumId = (int)mBundle.getLong("CURRICULUM_ID");
		}
	}
	
	private void initToolbar() {
		setToolBar(toolbar);
		setTitle("问题反馈");
	}

	@Override
	public void onClick_Event(View view) {
		super.onClick_Event(view);
		switch (view.getId()) {
		case R.id.tv_put:
			if(selectedOption == -1){
				ToastUtils2.show(getApplicationContext(), "请选择需要反馈的问题");
			}else{
				submitReport();
				finish();
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// selectedOption is set only after every box is cleared, because unchecking a box that was
		// checked before runs the else branch and resets it to -1. Each box's tag must be a
		// numeric string, or parseInt throws.
		if(isChecked){
			for (CheckBox cb : optionCheckBoxes){
				cb.setChecked(false);
			}
			selectedOption = Integer.parseInt((String)buttonView.getTag());
			buttonView.setChecked(true);
		}else{
			selectedOption = -1;
			for (CheckBox checkBox : optionCheckBoxes) {
				checkBox.setChecked(false);
			}
		}
	}
	
	private void submitReport(){
		ReportSubmitRequest request = new ReportSubmitRequest();
		ReportRequestQuery query = request.getQuery();
		query.setAction(QueryAction.fromIndex(selectedOption));
		query.setCurriculumId(curriculumId);
		request.setQuery(query);
		MApplication.apiRequest.send(request, this, 0);
	}
	
	

	public void onSuccess(ReportSubmitResponse response, int id) {
	}

	public void onFailure(int id) {
		ToastUtils2.show(getApplicationContext(), "失败"+selectedOption);
	}

	public void onFinish(int id) {
		ToastUtils2.show(getApplicationContext(), "提交成功");
	}
	
}
