/*
 * Shows the details of one class period, with a required-course tab and an elective-course tab,
 * and a title button for manual attendance or problem feedback. onCreate takes both courses from
 * the intent bundle, sends a details request built from the week and class index, and builds the
 * two fragments in initViews. The button's label and target depend on whether the course's
 * attendance officer id matches the current user. A successful details reply replaces both course
 * fields and their ids and pushes them into the fragments. Tapping the button as officer is
 * allowed only from class start until five minutes after it ends.
 */
package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.Curriculum;
import com.gartenix.business.packet.CurriculumDetailsRequest;
import com.gartenix.business.packet.CurriculumDetailsRequestQuery;
import com.gartenix.business.packet.CurriculumDetailsResponse;
import com.gartenix.business.query.CurriculumResponseQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.TabPagerAdapter;
import unnamed.RequiredCourseFragment;
import unnamed.DateUtils;
import unnamed.AttendanceHelper;
import unnamed.QueryAction;
import unnamed.DensityUtil;
import unnamed.ToastUtils2;
import unnamed.AppConstants;

/**
 * 签到详情
 */
@ContentView(R.layout.activity_sign_detail)
public class SignInDetailActivity extends BaseActivity {

    @Resource(R.id.btn_right)
            public Button mBtnRight;

    @Resource(R.id.sliding_tabs)
    public TabLayout mTabLayout;

    @Resource(R.id.viewpager)
    public ViewPager mViewPager;

    private TabPagerAdapter tabAdapter;

    /**
     * 必修课的fragment
     */
    private RequiredCourseFragment curriculumFragment;
    /**
     * 选修课
     */
    private RequiredCourseFragment electiveFragment;

    private Bundle intentBundle;
    private Curriculum curriculum;
    private Curriculum electiveCurriculum;
    private AttendanceHelper attendanceHelper;

    /**
     * Officer id compared with the current user's id. It stays 0 when neither course names an
     * officer, so the feedback path is then the usual outcome.
     */
    private long attendanceOfficeId;
    private int classIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle skips the details request entirely and leaves both course fields null.
        intentBundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        attendanceHelper = AttendanceHelper.getInstance(this);
        if (intentBundle != null) {
            curriculum = (Curriculum) intentBundle.getSerializable("Curriculum");//必修课
            electiveCurriculum = (Curriculum) intentBundle.getSerializable("electiveCurriculum");//选修课
            // Week and class index come from the required course first, then from the elective
            // one. When neither is present, both stay 0.
            int week = 0;
            if (curriculum != null) {
                week = curriculum.getWeek();
                classIndex = curriculum.getClassIndex();
            } else if (electiveCurriculum != null) {
                week = electiveCurriculum.getWeek();
                classIndex = electiveCurriculum.getClassIndex();
            }
            requestCurriculumDetails(week, classIndex);
        } else {
            // An empty bundle is made so onClick_Event can still put extras into it.
            intentBundle = new Bundle();
        }

        initViews();
        // This runs 200 ms later so the fragments made in initViews exist. If the details reply
        // arrives first, the fields already hold its courses.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                curriculumFragment.update(curriculum);
                electiveFragment.update(electiveCurriculum);
            }
        }, 200);

    }

    private void initViews() {
        setTitle("签到详情");
        //必修课与选修课的切换按钮手动考勤和问题反馈查看隐藏还是显示
        mBtnRight.setVisibility(View.VISIBLE);
        // The officer from the required course wins when both courses have one.
        if (curriculum != null && curriculum.getAttendanceOfficer() != null) {
            attendanceOfficeId = curriculum.getAttendanceOfficer().getId();//点名部长ID
        } else if (electiveCurriculum != null && electiveCurriculum.getAttendanceOfficer() != null) {
            attendanceOfficeId = electiveCurriculum.getAttendanceOfficer().getId();
        }
        if (attendanceOfficeId == AppConstants.currentUser.getId()) {//如果点名部长等于当前用户ID
            mBtnRight.setText("手动考勤");
        } else {
            mBtnRight.setText("问题反馈");
        }

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        // The adapter keeps insertion order, so page 0 is the required course and page 1 the
        // elective course. onPageSelected and onClick_Event rely on this.
        curriculumFragment = RequiredCourseFragment.newInstance(1);
        electiveFragment = RequiredCourseFragment.newInstance(2);
        pagerAdapter.addFragment(curriculumFragment, "必修课");
        pagerAdapter.addFragment(electiveFragment, "选修课");
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {//0是必修课 1是选修课
                    //如果是必修课就获的必修课点名部长ID否则拿到选修课点名部长ID
                    attendanceOfficeId = curriculumFragment.getAttendanceOfficeId();
                } else {
                    attendanceOfficeId = electiveFragment.getAttendanceOfficeId();
                }
                //如果点名部长等于当前用户ID
                if (attendanceOfficeId == AppConstants.currentUser.getId()) {
                    mBtnRight.setText("手动考勤");
                } else {
                    mBtnRight.setText("问题反馈");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void requestCurriculumDetails(int week, int classIndex) {
        CurriculumDetailsRequest request = new CurriculumDetailsRequest();
        CurriculumDetailsRequestQuery query = request.getQuery();
        // Asks for one period by week and class index, plus the current week index from DateUtils.
        // Reply code 2 identifies it.
        query.setAction(QueryAction.TWO);
        query.setWeek(week);
        query.setClassIndex(classIndex);
        query.setWeekIndex(DateUtils.getCurrentWeekIndex());
        request.setQuery(query);
        MApplication.apiRequest.send(request, this, 2);
    }

    public void onSuccess(CurriculumDetailsResponse response, int code) {
        // Non-zero status is ignored, leaving the courses from the intent in place.
        if (response.getQuery().getStatus() == 0) {
            handleCurriculumDetails(response);
        }
    }

    /**
     * 获得网络请求时发生错误
     *
     * @param code
     */
    public void onFailure(int code) {
    }

    /**
     * @param response
     */
    private void handleCurriculumDetails(CurriculumDetailsResponse response) {
        CurriculumResponseQuery query = response.getQuery();
        curriculum = query.getCurriculum();
        // An id is stored only when it is positive. Otherwise the earlier value is kept, which
        // starts at 0.
        if (curriculum != null && curriculum.getId() > 0) {
            curriculumId = curriculum.getId();
        }
        electiveCurriculum = query.getElectiveCurriculum();
        if (electiveCurriculum != null && electiveCurriculum.getId() > 0) {
            electiveCurriculumId = electiveCurriculum.getId();
        }
        // The fields used in onClick_Event for times and subject now hold the reply's courses.
        curriculumFragment.update(curriculum);
        electiveFragment.update(electiveCurriculum);
    }

    /**
     * Ids put into the extras for the next screen. They are 0 until a details reply carries a
     * positive id.
     */
    private long curriculumId;
    private long electiveCurriculumId;

    @Override
    public void onClick_Event(View view) {
        super.onClick_Event(view);
        switch (view.getId()) {
            case R.id.btn_right:
                // Defaults used when the course on the current tab is null. Empty times skip both
                // time checks below.
                String startTime = "", endTime = "";
                long subjectId = 0;
                if (attendanceOfficeId == AppConstants.currentUser.getId()) {//如果点名部长等于当前用户ID
                    // The same bundle is reused on every tap, so extras from earlier taps stay in
                    // it.
                    intentBundle.putInt("TYPE", 1);//对点名部长进行标识
                    // 未上课时不能补签，下课超过5分钟不能补签
                    if (mViewPager.getCurrentItem() == 0) {
                        intentBundle.putLong("curriculumId", curriculumId);
                        if (curriculum != null) {
                            startTime = curriculum.getStartTime();
                            endTime = curriculum.getEndTime();
                            subjectId = curriculum.getSubjectId();
                        }
                    } else {
                        intentBundle.putLong("curriculumId", electiveCurriculumId);
                        if (electiveCurriculum != null) {
                            startTime = electiveCurriculum.getStartTime();
                            endTime = electiveCurriculum.getEndTime();
                            subjectId = electiveCurriculum.getSubjectId();
                        }
                    }
                    if (!TextUtils.isEmpty(startTime)) {
                        // A bare "HH:mm" end time gets today's date prefixed and ":00" appended.
                        // For example, "10:40" becomes "yyyy-MM-dd 10:40:00" with today's date.
                        // The start time is parsed as it comes.
                        if (endTime.length() == 5) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            String format = simpleDateFormat.format(new Date());
                            endTime = format + " " + endTime + ":00";
                        }
                        Date date = DensityUtil.parseDate(startTime);
                        if (date != null) {
                            // A start time still in the future blocks manual attendance. The break
                            // leaves the switch without opening the next screen.
                            if (date.getTime() - System.currentTimeMillis() > 0) {
                                ToastUtils2.show(SignInDetailActivity.this, "还没有上课，不能手动考勤");
                                break;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(endTime)) {
                        Date date = DensityUtil.parseDate(endTime);
                        if (date != null) {
                            // The cut-off is 300000 ms after class end. For an end of 10:40, a tap
                            // at 10:46 gives -360000, which is below -300000 and is blocked. A tap
                            // at 10:44 gives -240000 and passes.
                            if (date.getTime() - System.currentTimeMillis() < -5 * 1000 * 60) {
                                ToastUtils2.show(SignInDetailActivity.this, "课已经上完了，不能手动考勤");
                                break;
                            }
                        }
                    }
                    // The stored end time is the normalized full form when it was "HH:mm".
                    intentBundle.putString("endTime", endTime);
                    intentBundle.putLong("subjectId", subjectId);
                    switchToActivity(ManualSignInActivity.class, intentBundle);
                } else {
                    // Non-officers get the course id of the current tab under a different key,
                    // CURRICULUM_ID.
                    intentBundle.putLong("CURRICULUM_ID", mViewPager.getCurrentItem() == 0 ? curriculumId : electiveCurriculumId);
                    switchToActivity(QuestionFeedbackActivity.class, intentBundle);
                }
                break;

        }
    }
}
