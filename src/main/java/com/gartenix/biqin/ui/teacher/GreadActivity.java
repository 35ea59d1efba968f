/*
 * Shows a two-page tabbed scoring screen: the class list at index 0 and the score rules page at
 * index 1. onCreate must run initData before initViewPager, because the adapter is filled with the
 * fragment objects that initData creates. The right button is shown when page 1 is selected and
 * toggles an edit flag, passing its new label to the rules fragment. OnPostCode takes four penalty
 * values and sends them in a ScoreRulesSubmitRequest, whose handlers show toasts and the progress
 * dialog.
 */
package com.gartenix.biqin.ui.teacher;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.packet.ScoreRulesSubmitRequest;
import com.gartenix.business.packet.ScoreRulesSubmitResponse;
import com.gartenix.business.query.RuleRequestQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import unnamed.AttendanceHelper;
import unnamed.ClassListFragment2;
import unnamed.EditCallback;
import unnamed.ScoreRulesFragment;
import unnamed.TabPagerAdapter;
import unnamed.ToastUtils2;

/**
 * 评分管理
 */
@ContentView(R.layout.activity_gread)
public class GreadActivity extends BaseActivity implements EditCallback {
    private ScoreRulesFragment rulesFragment;
    private ClassListFragment2 classListFragment;
    @Resource(R.id.sliding_tabs)
    public TabLayout mTabLayout;
    @Resource(R.id.viewpager)
    public ViewPager mViewPager;
    @Resource(R.id.btn_right)
    public Button mBtnRight;
    private AttendanceHelper attendanceHelper;
    private TabPagerAdapter pagerAdapter;
    private EditCallback editCallback;
    /**
     * False while the button reads 编辑 and true while it reads 完成; toggleEdit keeps the flag and
     * the label in step.
     */
    private boolean editing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTabs();
        initData();
        initViewPager();
        initPageListener();
    }

    /**
     * 滑动指示条
     */
    private void initTabs() {
        // initViewPager later sets MODE_FIXED, which replaces this mode once both have run in
        // onCreate.
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private void initData() {
        setTitle("评分");
        mBtnRight.setText("编辑");
        rulesFragment = new ScoreRulesFragment();
        classListFragment = new ClassListFragment2();
        // Edit toggles go only to the rules page.
        editCallback = rulesFragment;
    }

    /**
     * 滑动容器初始化
     */
    private void initViewPager() {
        // The two addFragment calls run in this order, and onPageSelected treats index 1 as the
        // rules page.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        pagerAdapter.addFragment(classListFragment, "任课列表");
        pagerAdapter.addFragment(rulesFragment, "评分规则");
        mViewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the pager's adapter, so the adapter has to be
        // set first.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void onClick_Event(View v) {
        super.onClick_Event(v);
        switch (v.getId()) {
            case R.id.btn_right:  //编辑
                toggleEdit();
                break;
        }
    }

    private void toggleEdit() {
        if (editing) {
            mBtnRight.setText("编辑");
            editing = false;
        } else {
            mBtnRight.setText("完成");
            editing = true;
        }
        // The label is read back after it changes, so the callback gets the new state: the first
        // click sets editing to true and sends 完成, and the next click sends 编辑.
        String text = mBtnRight.getText().toString();
        editCallback.OnEdit(text);
    }

    /**
     * 滑动套页监听
     */
    private void initPageListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the rules page, index 1, keeps the edit button visible; GONE on page 0 also
                // takes it out of the layout.
                if (position == 1) {
                    mBtnRight.setVisibility(View.VISIBLE);
                } else {
                    mBtnRight.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void OnEdit(String txt) {

    }

    /**
     * 返回编辑成功后的值
     *
     * @param latePenalty        迟到
     * @param leaveEarlyPenalty  早退
     * @param leavePenalty       请假
     * @param absenteeismPenalty 旷课
     */

    @Override
    public void OnPostCode(float latePenalty, float leaveEarlyPenalty, float leavePenalty, float absenteeismPenalty) {
        //上传至网络
        submitRules(latePenalty, leaveEarlyPenalty, leavePenalty, absenteeismPenalty);
    }

    private void submitRules(float latePenalty, float leaveEarlyPenalty, float leavePenalty, float absenteeismPenalty) {
        // The query is taken from the request, filled in place and then set back on the same
        // request.
        ScoreRulesSubmitRequest request = new ScoreRulesSubmitRequest();
        RuleRequestQuery query = request.getQuery();
        query.setLatePenalty(latePenalty);
        query.setLeaveEarlyPenalty(leaveEarlyPenalty);
        query.setLeavePenalty(leavePenalty);
        query.setAbsenteeismPenalty(absenteeismPenalty);
        request.setQuery(query);
        // Sends with this activity and request code 1; none of the handlers below check the code.
        MApplication.apiRequest.send(request, this, 1);
    }

    public void onSuccess(ScoreRulesSubmitResponse response, int requestCode) {

        // Only status 0 shows the success toast; any other status shows nothing.
        if (response.getQuery().getStatus() == 0) {
            ToastUtils2.show(getApplicationContext(), "提交成功!");
        }
    }

    public void onFailure(int requestCode) {
        ToastUtils2.show(getApplicationContext(), "保存失败!");
    }

    /**
     * onStart and onFinish open and close the progress dialog around the request.
     */
    public void onStart(int requestCode) {
        progressDialogShow();
    }

    public void onFinish(int requestCode) {
        progressDialogDismiss();
    }
}
