/*
 * Builds a profile page for the user held in AppConstants.currentUser: a header with avatar, name
 * and rank, a set of counter rows, and a grid of menu icons, all chosen by the user's numeric
 * type. On view creation it either fills the page from the cached user or requests user details,
 * and onSuccess stores the returned user globally and rebuilds the page through setDate and then
 * updateApproveBadge. setDate depends on itemSize being set first, because addMenuItem sizes every
 * grid cell with it. Each cell registers a hidden red badge in unreadBadges, keyed by the cell's
 * drawable id, which updateApproveBadge later shows or hides. A broadcast receiver that lives as
 * long as the view, and pull-to-refresh, trigger either a full reload or only a badge update.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.student.ElectiveCourseActivity;
import com.gartenix.biqin.ui.student.HelpActivity;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.biqin.ui.student.MyInfoActivity;
import com.gartenix.biqin.ui.student.MyLeaveListActivity;
import com.gartenix.biqin.ui.student.ScoreEditActivity;
import com.gartenix.biqin.ui.student.SetActivity;
import com.gartenix.biqin.ui.student.WarningActivity;
import com.gartenix.biqin.ui.teacher.Appoint2Activity;
import com.gartenix.biqin.ui.teacher.ApproveActivity;
import com.gartenix.biqin.ui.teacher.ClassAttendanceDetails2Activity;
import com.gartenix.biqin.ui.teacher.OptionalCourseActivity;
import com.gartenix.biqin.ui.teacher.TeacherQueryCurriculumListActivity;
import com.gartenix.biqin.widgets.CircleImageView;
import com.gartenix.business.packet.UserDetailsRequest;
import com.gartenix.business.packet.UserDetailsResponse;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;

@ContentView(R.layout.fragment_mine_new)
public class MineFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @Resource(R.id.iv_mine_avatar)
    private CircleImageView avatarView;
    @Resource(R.id.tv_mine_name)
    private TextView nameText;
    @Resource(R.id.tv_mine_rank)
    private TextView rankText;

    @Resource(R.id.line_absenteeism)
    private View absenteeismLine;
    @Resource(R.id.tv_mine_absenteeism)
    private TextView absenteeismText;

    @Resource(R.id.rl_mine_leave_early)
    private View leaveEarlyLayout;
    @Resource(R.id.line_leave_early)
    private View leaveEarlyLine;
    @Resource(R.id.tv_mine_leave_early)
    private TextView leaveEarlyText;

    @Resource(R.id.rl_mine_college)
    private View collegeLayout;
    @Resource(R.id.line_college)
    private View collegeLine;
    @Resource(R.id.tv_mine_college)
    private TextView collegeText;
    @Resource(R.id.rl_mine_teaching)
    private View teachingLayout;
    @Resource(R.id.line_teaching)
    private View teachingLine;
    @Resource(R.id.tv_mine_teaching)
    private TextView teachingText;
    @Resource(R.id.rl_mine_class)
    private View classLayout;
    @Resource(R.id.line_class)
    private View classLine;
    @Resource(R.id.tv_mine_class)
    private TextView classText;
    @Resource(R.id.rl_mine_student)
    private View studentLayout;
    @Resource(R.id.line_student)
    private View studentLine;
    @Resource(R.id.tv_mine_student)
    private TextView studentText;

    @Resource(R.id.rl_mine_wanning)
    private View warningLayout;
    @Resource(R.id.line_wanning)
    private View warningLine;
    @Resource(R.id.tv_mine_wanning)
    private TextView warningText;
    @Resource(R.id.swipeRefresh_mine)
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Side length in pixels of each square grid cell. It is computed in onViewCreated before
     * setDate can run, since addMenuItem reads it for every cell.
     */
    private int itemSize;
    @Resource(R.id.gl_mine)
    private GridLayout menuGrid;
    @Resource(R.id.tv_mine_attendance_label)
    private TextView attendanceLabel;
    @Resource(R.id.tv_mine_attendance)
    private TextView attendanceText;

    @Resource(R.id.rl_mine_late)
    private View lateLayout;
    @Resource(R.id.line_late)
    private View lateLine;
    @Resource(R.id.tv_mine_late)
    private TextView lateText;
    @Resource(R.id.rl_mine_absenteeism)
    private View absenteeismLayout;

    /**
     * The same instance is kept so onDestroyView can unregister exactly what
     * registerRefreshReceiver registered.
     */
    private RefreshReceiver refreshReceiver;
    /**
     * Maps each menu icon's drawable id to the badge ImageView in that icon's cell. addMenuItem
     * fills it and updateApproveBadge reads it. A lookup gets null for an icon that the current
     * user type is not shown.
     */
    SparseArray<ImageView> unreadBadges = new SparseArray<>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh calls onRefresh, which reloads the user. The spinner is turned off in
        // onFinish.
        swipeRefresh.setOnRefreshListener(this);
        // Subtraction binds tighter than >>, so this is (screen width − 16dp in px) / 4, rounded
        // down. For example, a 1080 px screen where 16dp is 48 px gives 1032 >> 2 = 258 px per
        // cell, which fits four cells in a row.
        itemSize = DensityUtil.getScreenWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 16.0F) >> 2;
        // Only the branch with a user already present fills the view and sets the badge at once.
        // Without a user, the view and badge are filled later by onSuccess. The receiver is
        // registered in both cases.
        if (AppConstants.currentUser == null) {
            requestUserDetails();
        }else{
            setDate();
            updateApproveBadge();
        }
        registerRefreshReceiver();
    }

    /**
     * One receiver handles two actions: a user refresh that reloads everything, and a
     * course-approve refresh that only updates the badge. It is registered on the host activity
     * once per onViewCreated.
     */
    private void registerRefreshReceiver(){
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.IntentActions.ACTION_REFRESH_USER);
        intentFilter.addAction(AppConstants.IntentActions.ACTION_REFRESH_COURSE_APPROVE);
        getActivity().registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the receiver is registered in onViewCreated
        if (refreshReceiver != null) {
            // Registration follows the view rather than the fragment, so each recreated view
            // registers a fresh receiver and unregisters it here.
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Rebuilds the whole page from AppConstants.currentUser, which must be non-null here. The grid
     * is emptied first, so repeated calls from refresh, onSuccess or a broadcast replace the cells
     * instead of stacking more. menuList collects drawable ids in the order the icons will appear.
     */
    public void setDate() {
        menuGrid.removeAllViews();
        List<Integer> menuList = new ArrayList<>();
        attendanceText.setText(DensityUtil.formatAttendance(AppConstants.currentUser.getAttendance()));
        nameText.setText(AppConstants.currentUser.getName());
        String path = "";
        // The nested image's path wins when it is present and non-empty. Otherwise the plain
        // imagePath field is used, which may itself be empty.
        if (AppConstants.currentUser.getImage() != null && !TextUtils.isEmpty(AppConstants.currentUser.getImage().getPath())) {
            path = AppConstants.currentUser.getImage().getPath();
        }else {
            path = AppConstants.currentUser.getImagePath();
        }
        // An empty path shows the default drawable directly. A non-empty path is appended to
        // ApiConfig.uploadUrl and loaded with Glide, which falls back to the same default drawable
        // if loading fails.
        if (TextUtils.isEmpty(path)) {
            avatarView.setImageResource(R.drawable.my_img_user);
        }else {
            Glide.with(this).load(ApiConfig.uploadUrl + path).error(R.drawable.my_img_user).into(avatarView);
        }
        // Type 1 gets its class ranking, exactly four menu icons, and the late, leave-early and
        // absenteeism rows. Every other counter row is hidden for this type.
        if (AppConstants.currentUser.getType() == 1) {
            rankText.setText("第" + AppConstants.currentUser.getClassRanking() + "名");
            menuList.add(R.drawable.my_btn_ask_for_leave);
            menuList.add(R.drawable.my_btn_note);
            menuList.add(R.drawable.my_btn_team);
            menuList.add(R.drawable.my_btn_optional_course);

            attendanceLabel.setText("出勤率");
            lateLayout.setVisibility(View.VISIBLE);
            lateLine.setVisibility(View.VISIBLE);
            leaveEarlyLayout.setVisibility(View.VISIBLE);
            leaveEarlyLine.setVisibility(View.VISIBLE);
            absenteeismLayout.setVisibility(View.VISIBLE);
            absenteeismLine.setVisibility(View.VISIBLE);

            absenteeismText.setText(String.valueOf(AppConstants.currentUser.getTotalTruant()));
            lateText.setText(String.valueOf(AppConstants.currentUser.getTotalDelayed()));
            leaveEarlyText.setText(String.valueOf(AppConstants.currentUser.getTotalAhead()));

            collegeLayout.setVisibility(View.GONE);
            collegeLine.setVisibility(View.GONE);
            teachingLayout.setVisibility(View.GONE);
            teachingLine.setVisibility(View.GONE);
            classLayout.setVisibility(View.GONE);
            classLine.setVisibility(View.GONE);
            studentLayout.setVisibility(View.GONE);
            studentLine.setVisibility(View.GONE);
            warningLayout.setVisibility(View.GONE);
            warningLine.setVisibility(View.GONE);
        }else {
            lateLayout.setVisibility(View.GONE);
            lateLine.setVisibility(View.GONE);
            leaveEarlyLayout.setVisibility(View.GONE);
            leaveEarlyLine.setVisibility(View.GONE);
            absenteeismLayout.setVisibility(View.GONE);
            absenteeismLine.setVisibility(View.GONE);
            if (AppConstants.currentUser.getType() == 4 || AppConstants.currentUser.getType() == 6 || AppConstants.currentUser.getType() == 7 ||AppConstants.currentUser.getType() == 8) {
                menuList.add(R.drawable.my_btn_approve_for_leader);
            }
            if (AppConstants.currentUser.getType() == 3 || AppConstants.currentUser.getType() == 5 || AppConstants.currentUser.getType() == 7 ||AppConstants.currentUser.getType() == 8) {
                menuList.add(R.drawable.my_btn_student);
                menuList.add(R.drawable.my_btn_approve);
                menuList.add(R.drawable.my_btn_appoint);
                menuList.add(R.drawable.my_btn_warnning);
            }
            if (AppConstants.currentUser.getType() == 2 || AppConstants.currentUser.getType() == 5 || AppConstants.currentUser.getType() == 6 ||AppConstants.currentUser.getType() == 8) {
                menuList.add(R.drawable.my_btn_teach);
                menuList.add(R.drawable.my_btn_class);
                menuList.add(R.drawable.my_btn_score);
                menuList.add(R.drawable.my_btn_optional_course);
            }
            // Types 4, 6, 7 and 8 show the job text in place of a rank. Other types show the
            // school ranking, with a negative value shown as 0.
            if (AppConstants.currentUser.getType() == 4 || AppConstants.currentUser.getType() == 6 ||AppConstants.currentUser.getType() == 7 ||AppConstants.currentUser.getType() == 8){
                rankText.setText(AppConstants.currentUser.getJob());
            }else {
                int rank = AppConstants.currentUser.getSchoolRanking();
                if (rank < 0) {
                    rank = 0;
                }
                rankText.setText("第" + rank + "名");
            }

            studentText.setText(String.valueOf(AppConstants.currentUser.getTotalClassmate()));
            // Any type above 3 except 5 lands here, which covers 4, 6, 7 and 8. Types 3 and 5 take
            // the next branch and type 2 the last. Any other non-1 type, such as 0, matches none
            // of them, so the label and the college, teaching, class and warning rows keep their
            // previous text and visibility.
            if (AppConstants.currentUser.getType() > 3 && AppConstants.currentUser.getType() != 5) {
                attendanceLabel.setText("全校出勤率");
                collegeLayout.setVisibility(View.VISIBLE);
                collegeLine.setVisibility(View.VISIBLE);
                teachingLayout.setVisibility(View.GONE);
                teachingLine.setVisibility(View.GONE);
                classLayout.setVisibility(View.VISIBLE);
                classLine.setVisibility(View.VISIBLE);
                studentLayout.setVisibility(View.VISIBLE);
                studentLine.setVisibility(View.VISIBLE);
                warningLayout.setVisibility(View.GONE);
                warningLine.setVisibility(View.GONE);

                // Only this branch clamps a negative class count to 0. The two branches below
                // print getTotalClass unchanged.
                int classCount = AppConstants.currentUser.getTotalClass();
                if (classCount < 0) {
                    classCount = 0;
                }
                classText.setText(String.valueOf(classCount));
                collegeText.setText(String.valueOf(AppConstants.currentUser.getTotalFaculty()));
            }else if (AppConstants.currentUser.getType() == 3 || AppConstants.currentUser.getType() == 5) {
                attendanceLabel.setText("班级出勤率");
                collegeLayout.setVisibility(View.GONE);
                collegeLine.setVisibility(View.GONE);
                teachingLayout.setVisibility(View.GONE);
                teachingLine.setVisibility(View.GONE);
                classLayout.setVisibility(View.VISIBLE);
                classLine.setVisibility(View.VISIBLE);
                studentLayout.setVisibility(View.VISIBLE);
                studentLine.setVisibility(View.VISIBLE);
                warningLayout.setVisibility(View.VISIBLE);
                warningLine.setVisibility(View.VISIBLE);

                classText.setText(String.valueOf(AppConstants.currentUser.getTotalClass()));
                warningText.setText(String.valueOf(AppConstants.currentUser.getTotalWarningStudent()));
            }else if (AppConstants.currentUser.getType() == 2) {
                attendanceLabel.setText("授课出勤率");
                collegeLayout.setVisibility(View.GONE);
                collegeLine.setVisibility(View.GONE);
                teachingLayout.setVisibility(View.VISIBLE);
                teachingLine.setVisibility(View.VISIBLE);
                classLayout.setVisibility(View.VISIBLE);
                classLine.setVisibility(View.VISIBLE);
                studentLayout.setVisibility(View.VISIBLE);
                studentLine.setVisibility(View.VISIBLE);
                warningLayout.setVisibility(View.GONE);
                warningLine.setVisibility(View.GONE);

                classText.setText(String.valueOf(AppConstants.currentUser.getTotalClass()));
                teachingText.setText(String.valueOf(AppConstants.currentUser.getTotalCourse()));
            }
        }
        // The list index is passed along so each cell's icon gets a distinct view id for the
        // badge's alignment rules.
        for(int i = 0; i < menuList.size(); i++) {
            addMenuItem(menuList.get(i), i);
        }
    }

    /**
     * Builds one itemSize-square cell: a RelativeLayout with the icon centred, plus a hidden badge
     * pinned to the icon's top-right corner. The cell is appended to menuGrid in call order, and
     * clicks are routed by drawable id.
     */
    private void addMenuItem(int drawableId, int index) {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        GridLayout.LayoutParams cellParams = new GridLayout.LayoutParams();
        cellParams.width = itemSize;
        cellParams.height = itemSize;
        relativeLayout.setLayoutParams(cellParams);
        ImageView imageView = new ImageView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setImageResource(drawableId);
        imageView.setLayoutParams(params);
        // The icon needs an id so the badge's ALIGN_RIGHT and ALIGN_TOP rules can pin it to the
        // icon's top-right corner. 1000 + index only has to be unique among the two children of
        // this cell.
        imageView.setId(1000 + index);
        ImageView badgeView = new ImageView(getActivity());
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        badgeParams.addRule(RelativeLayout.ALIGN_RIGHT, 1000 + index);
        badgeParams.addRule(RelativeLayout.ALIGN_TOP, 1000 + index);
        badgeView.setImageResource(R.drawable.common_img_message_red);
        badgeView.setLayoutParams(badgeParams);
        badgeView.setVisibility(View.GONE);
        relativeLayout.addView(imageView);
        relativeLayout.addView(badgeView);
        // put replaces any badge stored earlier under the same drawable id. After setDate rebuilds
        // the grid, a lookup therefore reaches the badge in the new cell.
        unreadBadges.put(drawableId, badgeView);
        // The listener keeps only the drawable id, so the icon resource doubles as the action key
        // in MenuClickListener.
        relativeLayout.setOnClickListener(new MenuClickListener(drawableId));
        menuGrid.addView(relativeLayout);
    }

    @Override
    public void onRefresh() {
        // Does the same reload as the user-refresh broadcast. The spinner stays on until onFinish
        // runs.
        requestUserDetails();
    }

    @OnClick(ids = {R.id.rl_mine_header, R.id.rl_mine_wanning, R.id.ll_mine_learning_garden, R.id.ll_mine_association_activity, R.id.ll_mine_collection, R.id.tv_mine_setting, R.id.tv_mine_help})
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.rl_mine_header:
                switchToActivity(MyInfoActivity.class);
                break;
            case R.id.ll_mine_learning_garden:
                ToastUtils2.show(getActivity(), "此功能将在近期推出");
                break;
            case R.id.ll_mine_association_activity:
                ToastUtils2.show(getActivity(), "此功能将在近期推出");
                break;
            case R.id.ll_mine_collection:
                ToastUtils2.show(getActivity(), "此功能将在近期推出");
                break;
            case R.id.tv_mine_setting:
                switchToActivity(SetActivity.class);
                break;
            case R.id.tv_mine_help:
                switchToActivity(HelpActivity.class);
                break;
            case R.id.rl_mine_wanning:
                switchToActivity(WarningActivity.class);
                break;
        }
    }

    /**
     * 请求用户信息详情
     */
    private void requestUserDetails() {
        // This is the only request the fragment sends, always passing itself and 1. onSuccess and
        // onFinish do not check the id they receive.
        UserDetailsRequest request = new UserDetailsRequest();
        MApplication.apiRequest.send(request, this, 1);
    }

    /**
     * Only status 0 replaces the global user and rebuilds the page. Any other status leaves both
     * unchanged, and the refresh spinner is still stopped by onFinish.
     */
    public void onSuccess(UserDetailsResponse response, int id) {
        if (response.getQuery().getStatus() == 0) {
            AppConstants.currentUser = response.getQuery().getUser();
            setDate();
            updateApproveBadge();
        }
    }

    /**
     * Runs for every request outcome handed to this fragment, so the pull-to-refresh spinner is
     * cleared whether or not onSuccess updated anything.
     */
    public void onFinish(int id) {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * The host activity is cast to MainStudentActivity and its approveUnRead count decides the
     * badge: above 0 shows it, 0 or less hides it. Types 4 and 6 use the leader-approve icon's
     * badge, and every other type uses the approve icon's badge. That means types 7 and 8, which
     * have both icons, only ever mark the approve icon. The null checks cover types such as 1 that
     * have neither icon.
     */
    private void updateApproveBadge(){
        if (((MainStudentActivity)getActivity()).approveUnRead > 0){
            if (AppConstants.currentUser.getType() == 4 || AppConstants.currentUser.getType() == 6){
                ImageView view = unreadBadges.get(R.drawable.my_btn_approve_for_leader);
                if (view != null){
                    view.setVisibility(View.VISIBLE);
                }
            }else {
                ImageView view = unreadBadges.get(R.drawable.my_btn_approve);
                if (view != null){
                    view.setVisibility(View.VISIBLE);
                }
            }
        }else {
            if (AppConstants.currentUser.getType() == 4 || AppConstants.currentUser.getType() == 6){
                ImageView view = unreadBadges.get(R.drawable.my_btn_approve_for_leader);
                if (view != null){
                    view.setVisibility(View.GONE);
                }
            }else {
                ImageView view = unreadBadges.get(R.drawable.my_btn_approve);
                if (view != null){
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs on the host activity's registration. The course-approve action only re-reads
     * approveUnRead and does not fetch new user data.
     */
    class RefreshReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared ignoring case against the two actions added to the filter in
            // registerRefreshReceiver.
            if (intent.getAction().equalsIgnoreCase(AppConstants.IntentActions.ACTION_REFRESH_USER)){
                requestUserDetails();
            }else if (intent.getAction().equalsIgnoreCase(AppConstants.IntentActions.ACTION_REFRESH_COURSE_APPROVE)){
                updateApproveBadge();
            }
        }
    }

    /**
     * Click handler for one grid cell, identified by the drawable id it was built with. The bundle
     * carries the current user and a "from" marker for the screens that read them.
     */
    class MenuClickListener implements View.OnClickListener {
        int itemId;

        MenuClickListener(int itemId) {
            this.itemId = itemId;
        }

        public void onClick(View v) {
            // The type is read at click time rather than build time, so it reflects the user
            // stored by the most recent successful reload.
            int type = AppConstants.currentUser.getType();
            Bundle bundle = new Bundle();
            switch (itemId) {
                case R.drawable.my_btn_appoint:
                    switchToActivity(Appoint2Activity.class);
                    break;
                case R.drawable.my_btn_approve:
                case R.drawable.my_btn_approve_for_leader:
                    switchToActivity(ApproveActivity.class);
                    break;
                case R.drawable.my_btn_ask_for_leave:
                    switchToActivity(MyLeaveListActivity.class);
                    break;
                case R.drawable.my_btn_class:
                    bundle.putSerializable("user", AppConstants.currentUser);
                    bundle.putInt("from", ClassAttendanceDetails2Activity.FROM_CLASS);
                    // The first matching condition wins: type 5 gets 3 and type 6 gets 4. A type
                    // outside both lists puts no "type" key, but the screen still opens.
                    if (type == 3 || type == 5 || type == 7 ||type == 8) {
                        bundle.putInt("type", 3);//班级出勤率
                    }else if (type == 2 || type == 6){
                        bundle.putInt("type", 4);//授课出勤率
                    }
                    switchToActivity(ClassAttendanceDetails2Activity.class, bundle);
                    break;
                case R.drawable.my_btn_note:
                    ToastUtils2.show(getActivity(), "此功能将在近期推出");
                    break;
                case R.drawable.my_btn_optional_course:
                    // The same icon is used for type 1 and for types 2, 5, 6 and 8, but type 1
                    // opens a different screen from the others.
                    if (AppConstants.currentUser.getType() == 1) {
                        switchToActivity(ElectiveCourseActivity.class);
                    }else {
                        switchToActivity(OptionalCourseActivity.class);
                    }
                    break;
                case R.drawable.my_btn_score:
                    switchToActivity(ScoreEditActivity.class);
                    break;
                case R.drawable.my_btn_student:
                    bundle.putSerializable("user", AppConstants.currentUser);
                    bundle.putInt("from", ClassAttendanceDetails2Activity.FROM_STUDENT);
                    if (type == 3 || type == 5 || type == 7 || type == 8) {
                        bundle.putInt("type", 3);
                    }else if (type == 2 || type == 6){
                        bundle.putInt("type", 4);
                    }
                    switchToActivity(ClassAttendanceDetails2Activity.class, bundle);
                    break;
                case R.drawable.my_btn_teach:
                    bundle.putSerializable("user", AppConstants.currentUser);
                    // Unlike the class and student icons, this one always sends type 4, whatever
                    // the user's own type.
                    bundle.putInt("from", TeacherQueryCurriculumListActivity.FROM_MINE);
                    bundle.putInt("type",4);
                    switchToActivity(TeacherQueryCurriculumListActivity.class, bundle);
                    break;
                case R.drawable.my_btn_team:
                    ToastUtils2.show(getActivity(), "此功能将在近期推出");
                    break;
                case R.drawable.my_btn_warnning:
                    switchToActivity(WarningActivity.class);
                    break;
            }
        }
    }
}
