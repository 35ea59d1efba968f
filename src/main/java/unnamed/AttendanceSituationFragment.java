/*
 * Shows one curriculum's attendance as a row of tabs, each holding a CurriculumStudentFragment for
 * one attendance state, with that state's student count in the tab title. onCreate reads the
 * curriculum from the arguments, and applyCurriculum copies its counts and ids into fields.
 * onCreateView then builds the tabs from those fields. update repeats applyCurriculum and pushes
 * the new ids and counts into the existing tabs, so it depends on the view having been built
 * first.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.student.ManualSignInActivity;
import com.gartenix.business.model.Curriculum;

public class AttendanceSituationFragment extends BaseFragment {
    private final int typeOne = 1;
    private final int typeTwo = 2;
    /**
     * Read from the "TYPE" argument: 1 lets the host activity decide the sixth tab, and any other
     * value always puts the leave tab sixth.
     */
    private int type;
    private int statWaitSign;
    private int statNormal;
    private int statLeaveEarly;
    private int statAbsenteeism;
    private int statLeave;
    private int statLate;
    private int statUnHandUp;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    private CurriculumStudentFragment normalFragment, absentFragment, leaveEarlyFragment, leaveFragment, lateFragment, unHandUpFragment, waitSignFragment;
    /**
     * The first class's id when the curriculum has classes, otherwise the curriculum's own id;
     * every child list receives it.
     */
    private long curriculumId;
    /**
     * Keeps its last value (0 at first) when a curriculum arrives without an attendance officer.
     */
    private long attendanceOfficerId;


    public static AttendanceSituationFragment newInstance(Bundle args) {
        AttendanceSituationFragment fragment = new AttendanceSituationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold "TYPE" and a Serializable "curriculum"; a missing curriculum
        // fails inside applyCurriculum.
        Bundle args = getArguments();
        type = args.getInt("TYPE");
        Curriculum curriculum = (Curriculum) args.getSerializable("curriculum");
        applyCurriculum(curriculum);
    }

    /**
     * Shared by onCreate and update, so a first load and a refresh read a curriculum the same way.
     */
    private void applyCurriculum(Curriculum curriculum) {
        this.statWaitSign = curriculum.getStatWaitSign();//待签人数
        this.statAbsenteeism = curriculum.getStatAbsenteeism();//旷课人数
        this.statLate = curriculum.getStatLate();//迟到人数
        this.statLeaveEarly = curriculum.getStatLeaveEarly();//早退人数
        this.statLeave = curriculum.getStatLeave();//请假人数
        this.statNormal = curriculum.getStatNormal();//正常上课人数
        this.statUnHandUp = curriculum.getStatUnHandUp();//未举手
        if (curriculum.getClasses() != null
                && curriculum.getClasses().size() > 0) {// 有班级时取第一个班级的ID，否则取课程ID
            curriculumId = curriculum.getClasses().get(0).getId();
        } else {
            curriculumId = curriculum.getId();
        }
        if (curriculum.getAttendanceOfficer() != null) {
            attendanceOfficerId = curriculum.getAttendanceOfficer().getId();//考勤官ID
        }

        // Negative counts are clamped to 0 so no title shows a negative number; for example, a
        // late count of -1 is shown as (0).
        if (statWaitSign < 0) {
            statWaitSign = 0;
        }
        if (statAbsenteeism < 0) {
            statAbsenteeism = 0;
        }
        if (statLate < 0) {
            statLate = 0;
        }
        if (statLeaveEarly < 0) {
            statLeaveEarly = 0;
        }
        if (statLeave < 0) {
            statLeave = 0;
        }
        if (statNormal < 0) {
            statNormal = 0;
        }
        if (statUnHandUp < 0) {
            statUnHandUp = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_attendance_situation_view, container, false);
        bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        tabLayout = (TabLayout) v.findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        // The child fragment manager keeps the tab fragments nested inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), getActivity());
        Bundle bundle = new Bundle();
        bundle.putLong("curriculumId", curriculumId);
        bundle.putInt("TYPE", type);
        bundle.putInt("state", 1);
        bundle.putLong("attendanceOfficerId", attendanceOfficerId);


        // Each tab gets its own clone of the base bundle, so changing "state" on one leaves the
        // others untouched. States 1 to 7 go to absentFragment, lateFragment, leaveEarlyFragment,
        // leaveFragment, normalFragment, unHandUpFragment and waitSignFragment, in that order.
        Bundle bundle1 = (Bundle) bundle.clone();
        bundle1.putInt("state", 2);

        Bundle bundle2 = (Bundle) bundle.clone();
        bundle2.putInt("state", 3);

        Bundle bundle3 = (Bundle) bundle.clone();
        bundle3.putInt("state", 4);

        Bundle bundle4 = (Bundle) bundle.clone();
        bundle4.putInt("state", 5);

        Bundle bundle5 = (Bundle) bundle.clone();
        bundle5.putInt("state", 6);

        Bundle bundle6 = (Bundle) bundle.clone();
        bundle6.putInt("state", 7);


        // All seven fragments are created although only six become tabs; update relies on this
        // because it calls every one of them.
        absentFragment = CurriculumStudentFragment.newInstance(bundle);
        lateFragment = CurriculumStudentFragment.newInstance(bundle1);
        leaveEarlyFragment = CurriculumStudentFragment.newInstance(bundle2);
        leaveFragment = CurriculumStudentFragment.newInstance(bundle3);
        normalFragment = CurriculumStudentFragment.newInstance(bundle4);
        unHandUpFragment = CurriculumStudentFragment.newInstance(bundle5);
        waitSignFragment = CurriculumStudentFragment.newInstance(bundle6);


        // Tab order is waitSign, normal, absent, late, leaveEarly, then one sixth tab, and
        // update's setTitle indices 0 to 5 and checkItem's positions follow it. Each title is a
        // label, a newline and the count in parentheses; for example, statLate 3 puts "(3)" under
        // the late label.
        if (typeOne == type) {
            pagerAdapter.addFragment(waitSignFragment, "待签" + "\n(" + statWaitSign + ")");
            pagerAdapter.addFragment(normalFragment, "正常" + "\n(" + statNormal + ")");
            pagerAdapter.addFragment(absentFragment, "旷课" + "\n(" + statAbsenteeism + ")");
            pagerAdapter.addFragment(lateFragment, "迟到" + "\n(" + statLate + ")");
            pagerAdapter.addFragment(leaveEarlyFragment, "早退" + "\n(" + statLeaveEarly + ")");
            // Type 1 requires the host to be a ManualSignInActivity: its hasSmart flag puts
            // unHandUpFragment sixth, otherwise leaveFragment.
            ManualSignInActivity activity = (ManualSignInActivity) getActivity();
            if (activity.hasSmart) {
                pagerAdapter.addFragment(unHandUpFragment, "未举手" + "\n(" + statUnHandUp + ")");
            } else {
                pagerAdapter.addFragment(leaveFragment, "请假" + "\n(" + statLeave + ")");
            }
        } else {
            pagerAdapter.addFragment(waitSignFragment, "待签" + "\n(" + statWaitSign + ")");
            pagerAdapter.addFragment(normalFragment, "正常" + "\n(" + statNormal + ")");
            pagerAdapter.addFragment(absentFragment, "旷课" + "\n(" + statAbsenteeism + ")");
            pagerAdapter.addFragment(lateFragment, "迟到" + "\n(" + statLate + ")");
            pagerAdapter.addFragment(leaveEarlyFragment, "早退" + "\n(" + statLeaveEarly + ")");
            pagerAdapter.addFragment(leaveFragment, "请假" + "\n(" + statLeave + ")");
        }
        viewPager.setAdapter(pagerAdapter);
        // The tabs take their titles from the adapter's page titles; fixed mode shows all six at
        // once instead of scrolling.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);

    }

    /**
     * Selects a tab by its position in the order built in bindViews; calls made before the view
     * exists are ignored.
     */
    public void checkItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
    }

    /**
     * Must run only after the view exists, since bindViews builds the child fragments and the
     * adapter. Every child, including the one without a tab, gets the new ids. Titles are then
     * rewritten in place at the indices bindViews used, so the same hasSmart check has to choose
     * the sixth title.
     */
    public void update(Curriculum curriculum) {
        applyCurriculum(curriculum);

        absentFragment.update(curriculumId, attendanceOfficerId);
        lateFragment.update(curriculumId, attendanceOfficerId);
        leaveEarlyFragment.update(curriculumId, attendanceOfficerId);
        leaveFragment.update(curriculumId, attendanceOfficerId);
        normalFragment.update(curriculumId, attendanceOfficerId);
        unHandUpFragment.update(curriculumId, attendanceOfficerId);
        waitSignFragment.update(curriculumId, attendanceOfficerId);

        if (typeOne == type) {
            pagerAdapter.setTitle(0, "待签" + "\n(" + statWaitSign + ")");
            pagerAdapter.setTitle(1, "正常" + "\n(" + statNormal + ")");
            pagerAdapter.setTitle(2, "旷课" + "\n(" + statAbsenteeism + ")");
            pagerAdapter.setTitle(3, "迟到" + "\n(" + statLate + ")");
            pagerAdapter.setTitle(4, "早退" + "\n(" + statLeaveEarly + ")");

            // 根据hasSmart显示未举手还是请假
            ManualSignInActivity activity = (ManualSignInActivity) getActivity();
            if (activity.hasSmart) {
                pagerAdapter.setTitle(5, "未举手" + "\n(" + statUnHandUp + ")");
            } else {
                pagerAdapter.setTitle(5, "请假" + "\n(" + statLeave + ")");
            }
        } else {
            pagerAdapter.setTitle(0, "待签" + "\n(" + statWaitSign + ")");
            pagerAdapter.setTitle(1, "正常" + "\n(" + statNormal + ")");
            pagerAdapter.setTitle(2, "旷课" + "\n(" + statAbsenteeism + ")");
            pagerAdapter.setTitle(3, "迟到" + "\n(" + statLate + ")");
            pagerAdapter.setTitle(4, "早退" + "\n(" + statLeaveEarly + ")");
            pagerAdapter.setTitle(5, "请假" + "\n(" + statLeave + ")");
        }
    }

}
