/*
 * Hosts the student's main screen as four fragment tabs and keeps them updated from broadcasts,
 * lifecycle calls and a class-time request. onCreate builds the tabs, registers a logout receiver
 * and a notification receiver, loads class times into the shared AttendanceHelper, and starts a
 * version check at most once per calendar day. Fragments are always found by their tab title,
 * which serves as their tag, and each lookup is null-checked only where a tab may not exist yet. A
 * new intent resets all created tabs, and the logout broadcast clears the current user and returns
 * to the login screen.
 */
package com.gartenix.biqin.ui.student;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.ui.login.LoginActivity;
import com.gartenix.biqin.widgets.MyFragmentTabHost;
import com.gartenix.business.model.ClassTime;
import com.gartenix.business.query.ClassTimeListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.tencent.android.tpush.XGPushManager;

import java.util.Date;
import java.util.List;

import unnamed.AppConstants;
import unnamed.ApiConfig;
import unnamed.AttendanceHelper;
import unnamed.BroadcastActions;
import unnamed.CommonDialog;
import unnamed.ContactFragment;
import unnamed.CourseScheduleFragment;
import unnamed.DateUtils;
import unnamed.DensityUtil;
import unnamed.HomeFragment;
import unnamed.MineFragment;
import unnamed.ResponseCallback;
import unnamed.ToastUtils2;
import unnamed.UpdateChecker;

/**
 * 主页面
 */
@ContentView(R.layout.activity_main_student)
public class MainStudentActivity extends BaseActivity {
    /**
     * Titles double as tab tags for findFragmentByTag, so their order must match
     * tabFragmentClasses and tabIcons.
     */
    @Resource(R.array.tab_student_titles)
    private String[] tabTitles; // tab标题们

    @Resource(android.R.id.tabhost)
    private MyFragmentTabHost tabHost;

    private LayoutInflater inflater;

    /**
     * Order sets tab positions: index 0 home, 1 course schedule, 2 contacts, 3 mine.
     */
    private final Class[] tabFragmentClasses = {HomeFragment.class, CourseScheduleFragment.class, ContactFragment.class, MineFragment.class};
    private int[] tabIcons = {
            R.drawable.tab_home_selector,
            R.drawable.tab_curriculum_schedule_selector,
            R.drawable.tab_student_contact_selector,
            R.drawable.tab_found_selector
    };
    private LogoutReceiver logoutReceiver;
    private NotificationReceiver notificationReceiver;
    private CommonDialog exitDialog;
    private AttendanceHelper classTimeManager;

    /**
     * Public so other classes can read or set it; nothing in this class uses it.
     */
    public int approveUnRead;
    /**
     * One badge per tab, filled by createTabView; setMsgUnread and getMsgUnread keep the unread
     * count in the badge text itself.
     */
    private TextView[] tabUnreadViews; // tab的未读数们

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built before receivers are registered because both receivers use the badges
        // and fragment tags made here; initViews also sets classTimeManager, which loadClassTimes'
        // callback needs.
        initViews();
        registerReceivers();

        loadClassTimes();

        String todayStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        // The preference key includes today's date, so the update check runs on the first launch
        // of each day; the flag is saved as soon as the check starts, whatever its result.
        if(!DensityUtil.hasPreference(this, "versionCheck" + todayStr)){
            //版本更新检查
            UpdateChecker updateChecker = new UpdateChecker(this);
            updateChecker.checkUpdate(ApiConfig.versionUrl);
            DensityUtil.savePreference(this, "versionCheck" + todayStr, true);
        }
    }

    private void registerReceivers() {
        // register logout receiver
        IntentFilter logoutFilter = new IntentFilter(BroadcastActions.NOTIFICATION_ACTION);
        logoutReceiver = new LogoutReceiver();
        registerAppReceiver(logoutReceiver, logoutFilter);
        // register notification receiver
        IntentFilter notificationFilter = new IntentFilter("com.gartenix.biqin.notification");
        notificationFilter.addAction(AppConstants.IntentActions.ACTION_REFRESH_HOME);
        notificationReceiver = new NotificationReceiver();
        registerAppReceiver(notificationReceiver, notificationFilter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On Android 13 and later a dynamically registered receiver takes an export flag;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, and older versions use the
        // plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are registered in onCreate, so they are unregistered here to match.
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(logoutReceiver);
    }

    private void initViews() {
        inflater = LayoutInflater.from(this);

        // Sized by the title count while the loop below runs over tabFragmentClasses, so
        // tab_student_titles needs at least four entries.
        tabUnreadViews = new TextView[tabTitles.length];

        tabHost.setup(this, getSupportFragmentManager(), R.id.contentPanel);
        for (int i = 0, n = tabFragmentClasses.length; i < n; i++) {
            TabHost.TabSpec ts = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
            tabHost.addTab(ts, tabFragmentClasses[i], null);
            tabHost.getTabWidget().setDividerDrawable(null);
        }

        // create dialog for exit
        exitDialog = new CommonDialog(this, R.style.LoadingDialog);
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setMessageText("确定退出必勤？");
        exitDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                MApplication.getInstance().exitApp();
            }
        });

        //获取所有作息时间信息
        classTimeManager = AttendanceHelper.getInstance(this);

        // The listener gets the tab tag, which is the title, so switching to home or schedule
        // reloads that fragment; the other two tabs are not refreshed on switch.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                if (s.equals(tabTitles[0])) {
                    HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(s);
                    if (homeFragment != null) {
                        homeFragment.onRefresh();
                    }
                } else if(s.equals(tabTitles[1])){
                    CourseScheduleFragment scheduleFragment = (CourseScheduleFragment) getSupportFragmentManager().findFragmentByTag(s);
                    if(scheduleFragment!=null){
                        scheduleFragment.refresh();
                    }
                }
            }
        });
    }

    @Override
    public void onClick_Event(View v) {

    }

    /**
     * 创建底部tab
     *
     * @param i 下标
     * @return View
     */
    private View createTabView(int i) {
        View v = getLayoutInflater().inflate(R.layout.home_tab, null);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        icon.setImageResource(tabIcons[i]);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(tabTitles[i]);
        tabUnreadViews[i] = (TextView) v.findViewById(R.id.tabUnread);
        return v;
    }

    /**
     * 设置tab消息个数
     *
     * @param position 下标
     * @param num      个数
     */
    public void setMsgUnread(int position, int num) {
        tabUnreadViews[position].setText(String.valueOf(num));
        tabUnreadViews[position].setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取tab消息个数
     *
     * @param position 下标
     * @return 个数
     */
    public int getMsgUnread(int position) {
        int num = 0;
        try {
            num = Integer.parseInt(tabUnreadViews[position].getText().toString());
        } catch (NumberFormatException ignored) {
        }
        return num;
    }

    /**
     * Back shows the exit confirmation instead of finishing, and a second press while it is open
     * does nothing.
     */
    @Override
    public void onBackPressed() {
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; each tab is then reset only
        // if its fragment was already created.
        setIntent(intent);
        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[0]);
        if (homeFragment != null) {
            homeFragment.reInit();
        }
        CourseScheduleFragment scheduleFragment = (CourseScheduleFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[1]);
        if(scheduleFragment!=null){
            scheduleFragment.resetFragment();
        }
        ContactFragment contactFragment = (ContactFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[2]);
        if (contactFragment != null) {
            contactFragment.onRefresh();
        }
        MineFragment mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[3]);
        if (mineFragment != null) {
            mineFragment.setDate();
        }
    }

    /**
     * 获取所有作息时间信息
     */
    private void loadClassTimes() {
        // Asks the shared API client for the "ClassTimeList" namespace; on success the list is
        // handed to classTimeManager for later attendance use.
        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("ClassTimeList");
        MApplication.apiRequest.send(query, new ResponseCallback<ClassTimeListResponseQuery>(this, false) {
            @Override
            public void onSuccess(ClassTimeListResponseQuery response, int requestId) {
                super.onSuccess(response, requestId);
                List<ClassTime> list = response.getClassTimes();
                classTimeManager.setClassTimes(list);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the home tab is refreshed on resume, and only when it is the current tab.
        if (tabHost.getCurrentTab() == 0) {
            HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[0]);
            if (homeFragment != null)
                homeFragment.onRefresh();
        }
    }

    /**
     * 接收在别处登录的广播
     */
    class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The push tag is user code followed by class id, so it can only be deleted when user,
            // school and class are all present; the rest of the logout runs either way.
            if (AppConstants.currentUser != null && AppConstants.currentUser.getSchool() != null && AppConstants.currentUser.getSchool().getClazz() != null) {
                String classTag = AppConstants.currentUser.getCode() + AppConstants.currentUser.getSchool().getClazz().getId();
                XGPushManager.deleteTag(MainStudentActivity.this, classTag);
            }
            XGPushManager.unregisterPush(context);
            AppConstants.currentUser = null;
            MApplication.getInstance().closeActivities();
            ToastUtils2.showToast(MainStudentActivity.this, "用户在别处登录");
            switchToActivity(LoginActivity.class);
            finish();
        }
    }

    class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // refresh_home (attendance changed) only reloads the home tab.
            if (AppConstants.IntentActions.ACTION_REFRESH_HOME.equals(intent.getAction())) {
                ((HomeFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[0])).onRefresh();
                return;
            }
            // A missing "type" extra gives -1 and goes to the default branch.
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                case 24://刷新课堂
                    CourseScheduleFragment scheduleFragment = (CourseScheduleFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[1]);
                    if (scheduleFragment != null) {
                        scheduleFragment.refresh();
                    }
                    break;
                default:
                    // Any other notification type adds one to the home badge, e.g. "3" becomes 4,
                    // then reloads the home fragment.
                    setMsgUnread(0, getMsgUnread(0) + 1);
                    HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[0]);
                    homeFragment.onRefresh();
                    break;
            }
        }
    }
}
