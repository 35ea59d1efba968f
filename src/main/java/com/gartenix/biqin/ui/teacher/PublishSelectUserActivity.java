/*
 * Lets a teacher pick recipients across up to four tabs (department users, teacher faculties,
 * instructor faculties and classes) and returns the picks to the caller. onCreate reads earlier
 * selections from the intent and sends the list requests. Each response handler fills that tab's
 * list, marks items whose id matches an earlier pick, and shows or hides the tab. A tab index
 * selects its view in each array and, plus one, the adapter view type. selectTab points the
 * adapter at that tab's list. Clicks and the right-hand button flip flags on the items, and
 * submitSelection gathers the flagged items into the result intent.
 */
package com.gartenix.biqin.ui.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.Class;
import com.gartenix.business.model.Faculty;
import com.gartenix.business.model.User;
import com.gartenix.business.packet.ClassListRequest;
import com.gartenix.business.packet.ClassListResponse;
import com.gartenix.business.packet.DepartmentUserListRequest;
import com.gartenix.business.packet.DepartmentUserListResponse;
import com.gartenix.business.packet.FacultyListRequest;
import com.gartenix.business.packet.FacultyListResponse;
import com.gartenix.openapi.net.AIIRequest;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.ApiConfig;
import unnamed.BaseModel;
import unnamed.BaseRecyclerAdapter;
import unnamed.QueryAction;
import unnamed.RecyclerViewHolder;
import unnamed.RequestOptions;
import unnamed.WeekFormatter;

/**
 * 教师端-选择用户列表
 */
@ContentView(R.layout.activity_publish_select_user)
public class PublishSelectUserActivity extends BaseActivity {
    /** 选择的班级 */
    public static final String KEY_CLASS = "classes";
    /** 选择的用户 */
    public static final String KEY_USER = "users";
    /** 选择的教师系 */
    public static final String KEY_TEACHER_FACULTYS = "teacherFacultys";
    /** 选择的辅导员系 */
    public static final String KEY_INSTRUCTOR_FACULTYS = "instructorFacultys";

    // 已选列表
    private ArrayList<Class> selectedClasses;
    /**
     * Picks passed in by the caller; the response handlers use their ids to pre-mark loaded items.
     * submitSelection replaces these lists with fresh ones built from the item flags.
     */
    private ArrayList<User> selectedUsers;
    private ArrayList<Faculty> selectedTeacherFaculties, selectedInstructorFaculties;
    // 数据列表
    private List<BaseModel> userList, classList, teacherFacultyList, instructorFacultyList;
    /**
     * A single adapter serves every tab; selectTab swaps its data list and view type.
     */
    private SelectItemAdapter adapter;

    @Resource(R.id.recycler_list)
    private RecyclerView recyclerList;

    @Resource(R.id.btn_right)
    private Button rightButton;

    // 已选对象界面切换相关变量
    private RelativeLayout[] tabLayouts;
    /**
     * Indexed by tab: 0 department users, 1 teacher faculties, 2 instructor faculties, 3 classes.
     * The four id arrays below use the same order.
     */
    private View[] greenLineViews;
    private View[] lineViews;
    private TextView[] tabTexts;
    private int[] tabIds = new int[] { R.id.rl_publish_select_department,
            R.id.rl_publish_select_teacher, R.id.rl_publish_select_instructor,
            R.id.rl_publish_select_student };
    private int[] greenLineIds = new int[] { R.id.green_line_department,
            R.id.green_line_teacher, R.id.green_line_instructor,
            R.id.green_line_student };
    private int[] lineIds = new int[] { R.id.line_department,
            R.id.line_teacher, R.id.line_instructor, R.id.line_student };
    private int[] tabTextIds = new int[] { R.id.tv_publish_select_department,
            R.id.tv_publish_select_teacher, R.id.tv_publish_select_instructor,
            R.id.tv_publish_select_student };
    /**
     * Index of the tab on show. It starts at 0, so the first selectTab call hides tab 0's
     * underline before showing the target's.
     */
    private int currentTab;
    /**
     * One all-selected flag per tab. Each decides whether the right-hand button reads "全选" (flag
     * false) or "取消" (flag true) and which way the next press flips every item.
     */
    private boolean userAllSelected = false, teacherAllSelected = false,
            instructorAllSelected = false, classAllSelected = false;

    // 网络请求标记位
    private static final int REQUEST_USERS = 1, REQUEST_CLASSES = 2,
        REQUEST_TEACHER_FACULTYS = 3, REQUEST_INSTRUCTOR_FACULTYS = 4;
    /**
     * Request codes double as tab identifiers. REQUEST_TEACHER_FACULTYS and
     * REQUEST_INSTRUCTOR_FACULTYS are also passed to QueryAction.fromType, and they come back as
     * requestCode so handleFacultyList can tell the two faculty lists apart.
     */
    private AIIRequest apiRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller passes its earlier picks in a bundle under "INTENT_BUNDLE". Any list absent
        // from it becomes an empty list, so the id matching and size checks later need no null
        // checks.
        Bundle intentBundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        selectedClasses = (ArrayList<Class>) intentBundle
                .getSerializable(KEY_CLASS);
        if (selectedClasses == null) {
            selectedClasses = new ArrayList<>();
        }
        selectedUsers = (ArrayList<User>) intentBundle
                .getSerializable(KEY_USER);
        if (selectedUsers == null) {
            selectedUsers = new ArrayList<>();
        }
        selectedInstructorFaculties = (ArrayList<Faculty>) intentBundle
                .getSerializable(KEY_INSTRUCTOR_FACULTYS);
        if (selectedInstructorFaculties == null) {
            selectedInstructorFaculties = new ArrayList<>();
        }
        selectedTeacherFaculties = (ArrayList<Faculty>) intentBundle
                .getSerializable(KEY_TEACHER_FACULTYS);
        if (selectedTeacherFaculties == null) {
            selectedTeacherFaculties = new ArrayList<>();
        }
        // Error toasts are turned off for these requests. A non-zero status in a response hides
        // the matching tab instead.
        apiRequest = new AIIRequest(this, ApiConfig.apiUrl);
        RequestOptions options = new RequestOptions();
        options.setShowErrorToast(false);
        apiRequest.setResponseControl(options);

        setTitle("选择对象");

        // The button starts as "全选" because every all-selected flag starts false.
        rightButton.setText("全选");
        rightButton.setVisibility(View.VISIBLE);

        // The loop fills all four view arrays from the parallel id arrays at the same index, so
        // the id arrays must stay equal in length and in tab order.
        tabLayouts = new RelativeLayout[4];
        greenLineViews = new View[4];
        lineViews = new View[4];
        tabTexts = new TextView[4];
        for (int i = 0; i < tabIds.length; i++) {
            tabLayouts[i] = (RelativeLayout) findViewById(tabIds[i]);
            greenLineViews[i] = findViewById(greenLineIds[i]);
            lineViews[i] = findViewById(lineIds[i]);
            tabTexts[i] = (TextView) findViewById(tabTextIds[i]);
        }

        // 初始化列表显示
        recyclerList.setLayoutManager(new LinearLayoutManager(this));
        // The view type given here does not decide binding. setItems sets it on each tab switch,
        // using toTab + 1.
        adapter = new SelectItemAdapter(this, SelectItemAdapter.TYPE_USER);
        // A tap flips the tapped item's flag in the current tab's list, then rescans that whole
        // list to recompute the tab's all-selected flag. For example, with three users of which
        // two are picked, tapping the third sets the flag true and the label to "取消". Tapping any
        // of them again sets it false and the label back to "全选".
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                switch (currentTab) {
                    case 0:
                        User selectUser = (User) userList.get(position);
                        selectUser.setSelected(!selectUser.isSelected());
                        userAllSelected = true;
                        for (BaseModel item : userList) {
                            User user = (User) item;
                            if (!user.isSelected()) {
                                userAllSelected = false;
                            }
                        }
                        if (!userAllSelected) {
                            rightButton.setText("全选");
                        } else {
                            rightButton.setText("取消");
                        }
                        break;
                    case 1:
                        Faculty item = (Faculty) teacherFacultyList.get(position);
                        item.setIsSelected(!item.getIsSelected());
                        teacherAllSelected = true;
                        for (BaseModel faculty : teacherFacultyList) {
                            Faculty faculty1 = (Faculty) faculty;
                            if (!faculty1.getIsSelected()) {
                                teacherAllSelected = false;
                            }
                        }
                        if (!teacherAllSelected) {
                            rightButton.setText("全选");
                        } else {
                            rightButton.setText("取消");
                        }
                        break;
                    case 2:
                        Faculty item2 = (Faculty) instructorFacultyList.get(position);
                        item2.setIsSelected(!item2.getIsSelected());
                        instructorAllSelected = true;
                        for (BaseModel faculty : instructorFacultyList) {
                            Faculty faculty1 = (Faculty) faculty;
                            if (!faculty1.getIsSelected()) {
                                instructorAllSelected = false;
                            }
                        }
                        if (!instructorAllSelected) {
                            rightButton.setText("全选");
                        } else {
                            rightButton.setText("取消");
                        }
                        break;
                    case 3:
                        Class item3 = (Class) classList.get(position);
                        item3.setIsSelected(!item3.getIsSelected());
                        classAllSelected = true;
                        for (BaseModel model : classList) {
                            Class clazz = (Class) model;
                            if (!clazz.getIsSelected()) {
                                classAllSelected = false;
                            }
                        }
                        if (!classAllSelected) {
                            rightButton.setText("全选");
                        } else {
                            rightButton.setText("取消");
                        }
                        break;
                }

                // Redraw so the changed selection icon shows.
                adapter.notifyDataSetChanged();
            }
        });

        recyclerList.setAdapter(adapter);

        // These lists must exist before the first selectTab below, which hands one of them to the
        // adapter.
        userList = new ArrayList<>();
        classList = new ArrayList<>();
        teacherFacultyList = new ArrayList<>();
        instructorFacultyList = new ArrayList<>();

        // 根据用户身份类型设置显示的Tab
        int userType = AppConstants.currentUser.getType();
        // Users of type 4, 6 or 7 get all four tabs and three extra requests. Any other type gets
        // only the classes tab, with the first three tabs and their dividers hidden.
        if (userType == 4 || userType == 6 || userType == 7) {
            selectTab(0);

            requestDepartmentUsers();
            // 教师系列表
            requestFaculties(REQUEST_TEACHER_FACULTYS);
            // 辅导员系列表
            requestFaculties(REQUEST_INSTRUCTOR_FACULTYS);
        } else {
            tabLayouts[0].setVisibility(View.GONE);
            tabLayouts[1].setVisibility(View.GONE);
            tabLayouts[2].setVisibility(View.GONE);
            lineViews[0].setVisibility(View.GONE);
            lineViews[1].setVisibility(View.GONE);
            lineViews[2].setVisibility(View.GONE);

            selectTab(3);
        }

        // 班级列表
        requestClasses(userType);
    }

    /** 获取部门下用户列表 */
    private void requestDepartmentUsers() {
        // The response arrives through onSuccess(DepartmentUserListResponse, int) with code
        // REQUEST_USERS.
        DepartmentUserListRequest request = new DepartmentUserListRequest();
        apiRequest.send(request, this, REQUEST_USERS);
    }

    /** 处理部门下用户列表 */
    private void handleDepartmentUsers(DepartmentUserListResponse result) {
        // Only status 0 is handled. Any other status leaves the user list and the tab as they
        // were.
        if (result.getQuery().getStatus() == 0) {
            userList.clear();
            if (result.getQuery().getUsers() != null) {
                // Each loaded user is marked selected if its id equals the id of any earlier pick.
                // The inner loop stops at the first match.
                for (User dataUser : result.getQuery().getUsers()) {
                    for (User selectUser : selectedUsers) {
                        if (selectUser.getId() == dataUser.getId()) {
                            dataUser.setSelected(true);
                            break;
                        }
                    }
                    userList.add(dataUser);
                }
            }

            if (userList.size() > 0) {
                tabLayouts[0].setVisibility(View.VISIBLE);
                lineViews[0].setVisibility(View.VISIBLE);

                // The flag is only recomputed when the caller passed earlier user picks. With
                // none, it keeps its value and the button shows "全选" for this tab.
                if (selectedUsers.size() > 0) {
                    userAllSelected = true;
                    for (BaseModel item : userList) {
                        User u = (User) item;
                        if (!u.isSelected()) userAllSelected = false;
                    }
                }

                // 刷新显示
                selectTab(0);
            } else {
                tabLayouts[0].setVisibility(View.GONE);
                lineViews[0].setVisibility(View.GONE);

                // With no users, the view moves to the teacher faculty tab.
                selectTab(1);
            }
        }
    }

    /** 获取系列表，依据不同类型 */
    private void requestFaculties(int type) {
        FacultyListRequest request = new FacultyListRequest();
        // The same code picks the server-side query action and is passed as the request code. This
        // is how the response is routed back to the right list.
        request.getQuery().setAction(QueryAction.fromType(type));
        apiRequest.send(request, this, type);
    }

    /**
     * 处理系列表
     * @param result 系列表返回
     * @param type 系列表类型，辅导员或者教师
     */
    private void handleFacultyList(FacultyListResponse result, int type) {
        if (result.getQuery().getStatus() == 0) {
            List<Faculty> datas = result.getQuery().getFacultys();
            // Only REQUEST_TEACHER_FACULTYS selects the teacher branch; any other code fills the
            // instructor list.
            if (REQUEST_TEACHER_FACULTYS == type) {
                teacherFacultyList.clear();
                if (datas != null && datas.size() > 0) {
                    for (Faculty dataItem : datas) {
                        for (Faculty selectItem : selectedTeacherFaculties) {
                            if (selectItem.getId() == dataItem.getId()) {
                                dataItem.setIsSelected(true);
                                break;
                            }
                        }
                        teacherFacultyList.add(dataItem);
                    }

                    tabLayouts[1].setVisibility(View.VISIBLE);
                    lineViews[1].setVisibility(View.VISIBLE);

                    if (selectedTeacherFaculties.size() > 0) {
                        teacherAllSelected = true;
                        for (BaseModel item : teacherFacultyList) {
                            Faculty f = (Faculty) item;
                            if (!f.getIsSelected()) teacherAllSelected = false;
                        }
                    }
                } else {
                    tabLayouts[1].setVisibility(View.GONE);
                    lineViews[1].setVisibility(View.GONE);
                }

                // The tab is only re-selected if it is already on show, so the adapter refreshes
                // without pulling the user away from another tab.
                if (currentTab == 1) {
                    selectTab(1);
                }
            } else {
                // Mirrors the teacher branch for instructor faculties, with tab index 2.
                instructorFacultyList.clear();
                if (datas != null && datas.size() > 0) {
                    for (Faculty dataItem : datas) {
                        for (Faculty selectItem : selectedInstructorFaculties) {
                            if (selectItem.getId() == dataItem.getId()) {
                                dataItem.setIsSelected(true);
                                break;
                            }
                        }
                        instructorFacultyList.add(dataItem);
                    }

                    tabLayouts[2].setVisibility(View.VISIBLE);
                    lineViews[2].setVisibility(View.VISIBLE);

                    if (selectedInstructorFaculties.size() > 0) {
                        instructorAllSelected = true;
                        for (BaseModel item : instructorFacultyList) {
                            Faculty f = (Faculty) item;
                            if (!f.getIsSelected()) instructorAllSelected = false;
                        }
                    }
                } else {
                    tabLayouts[2].setVisibility(View.GONE);
                    lineViews[2].setVisibility(View.GONE);
                }

                if (currentTab == 2) {
                    selectTab(2);
                }
            }
        } else {
            // On a non-zero status, the tab for whichever faculty list was requested is hidden.
            if (REQUEST_TEACHER_FACULTYS == type) {
                tabLayouts[1].setVisibility(View.GONE);
                lineViews[1].setVisibility(View.GONE);
            } else {
                tabLayouts[2].setVisibility(View.GONE);
                lineViews[2].setVisibility(View.GONE);
            }
        }
    }

    /** 获取班级列表 */
    private void requestClasses(int type) {
        ClassListRequest request = new ClassListRequest();
        // Group A maps to QueryAction.ONE, group C to TWO, and every other type to THREE. Group A
        // is checked first, so a type matching both gets ONE.
        if (WeekFormatter.matchesGroupA(type)) {
            request.getQuery().setAction(QueryAction.ONE);
        } else {
            if (WeekFormatter.matchesGroupC(type)) {
                request.getQuery().setAction(QueryAction.TWO);
            } else {
                request.getQuery().setAction(QueryAction.THREE);
            }
        }
        apiRequest.send(request, this, REQUEST_CLASSES);
    }

    /** 处理班级列表 */
    private void handleClassList(ClassListResponse result) {
        // Status 0 with a non-empty list shows the classes tab. An empty list or any other status
        // hides it.
        if (result.getQuery().getStatus() == 0) {
            classList.clear();

            List<Class> datas = result.getQuery().getClasses();
            if (datas != null && datas.size() > 0) {
                for (Class clazz : datas) {
                    for (Class selectedClass : selectedClasses) {
                        if (clazz.getId() == selectedClass.getId()) {
                            clazz.setIsSelected(true);
                            break;
                        }
                    }

                    classList.add(clazz);
                }

                tabLayouts[3].setVisibility(View.VISIBLE);
                lineViews[3].setVisibility(View.VISIBLE);

                // As with the other tabs, only earlier class picks can make the flag true here.
                if (selectedClasses.size() > 0) {
                    classAllSelected = true;
                    for (BaseModel item : classList) {
                        Class clazz = (Class) item;
                        if (!clazz.isSelected()) classAllSelected = false;
                    }
                }

                // Unlike the faculty handlers, this switches to the classes tab whenever classes
                // load, whatever tab is on show.
                selectTab(3);
            } else {
                tabLayouts[3].setVisibility(View.GONE);
                lineViews[3].setVisibility(View.GONE);
            }
        } else {
            tabLayouts[3].setVisibility(View.GONE);
            lineViews[3].setVisibility(View.GONE);
        }
    }

    @Override
    @OnClick(ids = { R.id.rl_publish_select_department,
            R.id.rl_publish_select_instructor, R.id.rl_publish_select_teacher,
            R.id.rl_publish_select_student, R.id.btn_publish_select_confirm, R.id.btn_right })
    public void onClick_Event(View v) {
        // Tab clicks are matched by view id against tabIds, not by their order in the annotation,
        // so the loop gives each tab's index.
        super.onClick_Event(v);

        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == v.getId()) {
                selectTab(i);
                break;
            }
        }
        if (v.getId() == R.id.btn_publish_select_confirm) {
            submitSelection();
        } else if (v.getId() == R.id.btn_right) {
            // The right-hand button sets every item in the current tab to the opposite of the
            // tab's flag, then flips the flag. For example, with the flag false, all items become
            // selected, the flag becomes true and the label reads "取消". Another press clears all
            // of them.
            switch (currentTab) {
                case 0:
                    for (BaseModel item : userList) {
                        User user = (User) item;
                        user.setSelected(!userAllSelected);
                    }
                    userAllSelected = !userAllSelected;
                    if (!userAllSelected) {
                        rightButton.setText("全选");
                    } else {
                        rightButton.setText("取消");
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    for (BaseModel item : teacherFacultyList) {
                        Faculty f = (Faculty) item;
                        f.setIsSelected(!teacherAllSelected);
                    }
                    adapter.notifyDataSetChanged();
                    teacherAllSelected = !teacherAllSelected;
                    if (!teacherAllSelected) {
                        rightButton.setText("全选");
                    } else {
                        rightButton.setText("取消");
                    }
                    break;
                case 2:
                    for (BaseModel item : instructorFacultyList) {
                        Faculty f = (Faculty) item;
                        f.setIsSelected(!instructorAllSelected);
                    }
                    adapter.notifyDataSetChanged();
                    instructorAllSelected = !instructorAllSelected;
                    if (!instructorAllSelected) {
                        rightButton.setText("全选");
                    } else {
                        rightButton.setText("取消");
                    }
                    break;
                case 3:
                    for (BaseModel item : classList) {
                        Class clazz = (Class) item;
                        clazz.setIsSelected(!classAllSelected);
                    }
                    adapter.notifyDataSetChanged();
                    classAllSelected = !classAllSelected;
                    if (!classAllSelected) {
                        rightButton.setText("全选");
                    } else {
                        rightButton.setText("取消");
                    }
                    break;
            }
        }
    }

    /**
     * Rebuilds all four picked lists from the item flags and returns them. A category that was
     * never loaded, such as users for a type without that tab, comes back as an empty list even if
     * the caller had passed picks for it.
     */
    private void submitSelection() {
        // The result is put on the intent that started this screen, so the returned intent still
        // holds its original extras as well.
        Intent intent = getIntent();
        // 组装已选数据
        selectedUsers = new ArrayList<>();
        selectedTeacherFaculties = new ArrayList<>();
        selectedInstructorFaculties = new ArrayList<>();
        for (BaseModel item : userList) {
            User user = (User) item;
            if (user.isSelected()) {
                selectedUsers.add(user);
            }
        }
        for (BaseModel item : teacherFacultyList) {
            Faculty f = (Faculty) item;
            if (f.getIsSelected()) {
                selectedTeacherFaculties.add(f);
            }
        }
        for (BaseModel item : instructorFacultyList) {
            Faculty f = (Faculty) item;
            if (f.getIsSelected()) {
                selectedInstructorFaculties.add(f);
            }
        }
        selectedClasses = new ArrayList<>();
        for (BaseModel item : classList) {
            Class clazz = (Class) item;
            if (clazz.getIsSelected()) {
                selectedClasses.add(clazz);
            }
        }

        // The result extras use the same keys this screen reads its input under, so the caller can
        // pass them straight back in.
        intent.putExtra(KEY_CLASS, selectedClasses);
        intent.putExtra(KEY_INSTRUCTOR_FACULTYS, selectedInstructorFaculties);
        intent.putExtra(KEY_TEACHER_FACULTYS, selectedTeacherFaculties);
        intent.putExtra(KEY_USER, selectedUsers);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /** 选择查看的Tab标签 */
    private void selectTab(int toTab) {
        // This runs before currentTab is updated at the end, so the old tab's underline and text
        // colour are reset first.
        greenLineViews[currentTab].setVisibility(View.GONE);
        greenLineViews[toTab].setVisibility(View.VISIBLE);

        // Context.getColor exists from API 23 (M). Earlier versions use the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabTexts[currentTab].setTextColor(getColor(R.color.text_black));
            tabTexts[toTab].setTextColor(getColor(R.color.green_main_text));
        } else {
            //noinspection deprecation
            tabTexts[currentTab].setTextColor(
                    getResources().getColor(R.color.text_black));
            //noinspection deprecation
            tabTexts[toTab].setTextColor(
                    getResources().getColor(R.color.green_main_text));
        }

        // Each branch restores the button label from that tab's own flag, then points the adapter
        // at the tab's list. toTab + 1 equals the matching TYPE_ constant in SelectItemAdapter.
        if (toTab == 0) {
            if (!userAllSelected) {
                rightButton.setText("全选");
            } else {
                rightButton.setText("取消");
            }

            adapter.setItems(userList, toTab + 1);
        } else if (toTab == 1) {
            if (!teacherAllSelected) {
                rightButton.setText("全选");
            } else {
                rightButton.setText("取消");
            }

            adapter.setItems(teacherFacultyList, toTab + 1);
        } else if (toTab == 2) {
            if (!instructorAllSelected) {
                rightButton.setText("全选");
            } else {
                rightButton.setText("取消");
            }

            adapter.setItems(instructorFacultyList, toTab + 1);
        } else if (toTab == 3) {
            if (!classAllSelected) {
                rightButton.setText("全选");
            } else {
                rightButton.setText("取消");
            }

            adapter.setItems(classList, toTab + 1);
        }

        // Stored last, so the next call can reset this tab's underline and colour.
        currentTab = toTab;
    }

    /**
     * Called back for requests sent with this activity as the callback. Every requestCode here is
     * one of the REQUEST_ codes passed to send.
     */
    public void onStart(int requestCode) {

    }

    /**
     * requestCode carries REQUEST_TEACHER_FACULTYS or REQUEST_INSTRUCTOR_FACULTYS, and
     * handleFacultyList uses it to choose the list.
     */
    public void onSuccess(FacultyListResponse response, int requestCode) {
        handleFacultyList(response, requestCode);
    }

    public void onSuccess(DepartmentUserListResponse response, int requestCode) {
        handleDepartmentUsers(response);
    }

    public void onSuccess(ClassListResponse response, int requestCode) {
        handleClassList(response);
    }

    /**
     * Cached faculty responses are ignored; only onSuccess fills the faculty lists.
     */
    public void onCache(FacultyListResponse response, int requestCode) {

    }

    /**
     * A failed request changes nothing here, so tabs keep their layout visibility.
     */
    public void onFailure(int requestCode) {

    }

    public void onFinish(int requestCode) {

    }

    /**
     * Binds every tab's rows with one layout. The field viewType, set through setItems, decides
     * which model type each row is cast to.
     */
    class SelectItemAdapter extends BaseRecyclerAdapter<BaseModel> {

        /**
         * Values 1 to 4 match tab index + 1 as passed by selectTab.
         */
        public static final int TYPE_USER = 1;
        public static final int TYPE_TEACHER_FACULTY = 2;
        public static final int TYPE_INSTRUCTOR_FACULTY = 3;
        public static final int TYPE_CLASS = 4;

        private int viewType;

        public SelectItemAdapter(Context context, int viewType) {
            super(context);
        }

        /**
         * Replaces the base adapter's data reference with the caller's list, so later changes to
         * that list show after a notify.
         */
        public void setItems(List<BaseModel> items, int type) {
            data = items;
            this.viewType = type;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_publish_select;
        }

        /**
         * Each row shows the selected or normal choose icon from the item's flag and a label.
         * Users are shown as name(department); faculties and classes show their name only.
         */
        @Override
        public void convert(RecyclerViewHolder holder, BaseModel item,
                            int position) {
            TextView nameTextView = holder
                    .getView(R.id.tv_item_publish_select);
            ImageView selectIcon = holder
                    .getView(R.id.iv_item_publish_select);

            switch (viewType) {
                case TYPE_USER: {
                    User selectedUser = (User) item;
                    if (selectedUser.isSelected()) {
                        selectIcon
                                .setImageResource(R.drawable.common_btn_choose_selected);
                    } else {
                        selectIcon
                                .setImageResource(R.drawable.common_btn_choose_normal);
                    }
                    nameTextView.setText(selectedUser.getName() + "("
                            + selectedUser.getDepartment() + ")");
                    break;
                }
                case TYPE_TEACHER_FACULTY:
                case TYPE_INSTRUCTOR_FACULTY: {
                    Faculty faculty = (Faculty) item;
                    if (faculty.getIsSelected()) {
                        selectIcon
                                .setImageResource(R.drawable.common_btn_choose_selected);
                    } else {
                        selectIcon
                                .setImageResource(R.drawable.common_btn_choose_normal);
                    }
                    nameTextView.setText(faculty.getName());
                    break;
                }
                case TYPE_CLASS: {
                    Class classItem = (Class) item;
                    if (classItem.getIsSelected()) {
                        selectIcon
                                .setImageResource(R.drawable.common_btn_choose_selected);
                    } else {
                        selectIcon
                                .setImageResource(R.drawable.common_btn_choose_normal);
                    }
                    nameTextView.setText(classItem.getName());
                    break;
                }
            }
        }

        /**
         * Any call through the base setData binds the list as users, whatever tab is on show.
         */
        @Override
        public void setData(List<BaseModel> mList) {
            setItems(mList, TYPE_USER);
        }
    }
}
