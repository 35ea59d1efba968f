/*
 * Composes and publishes a notice from a student or a teacher account, with the mode chosen in
 * onCreate from the current user's type. The publish tap checks the title, the content and the
 * recipients. It then either starts the inherited image upload, which continues in onAllUploaded,
 * or calls submitMessage directly; a reply with status 0 clears the draft and closes the screen
 * with RESULT_OK. Recipients come back from a picker screen through onActivityResult and are kept
 * in the selected and faculty list fields, which submitMessage and the draft methods all read. A
 * per-user draft is written on back press and read again in onCreate, so the keys used in
 * saveDraft, clearDraft and restoreDraft must stay in step.
 */
package com.gartenix.biqin.ui.student;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.bean.Contact;
import com.gartenix.biqin.ui.teacher.PublishSelectUserActivity;
import com.gartenix.business.model.Faculty;
import com.gartenix.business.model.Message;
import com.gartenix.business.model.User;
import com.gartenix.business.packet.MessageSubmitRequest;
import com.gartenix.business.packet.MessageSubmitResponse;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.DensityUtil;
import unnamed.JsonMapper;
import com.bumptech.glide.Glide;
import unnamed.ToastUtils2;

@ContentView(R.layout.activity_publish_notity)
public class PublishNotityActivity extends UploadImageActivity {

    public static final String KEY_IS_TEACHER = "isTeacher";
    /**
     * Passed to apiRequest.send and matched in onFinish to dismiss the progress dialog once the
     * submission ends.
     */
    private static final int REQUEST_SUBMIT = 2;
    /**
     * Compared against the result code, not the request code, in onActivityResult to recognise a
     * contact list returned from the student-mode picker.
     */
    private static final int REQUEST_SELECT_CONTACT = 153;
    /**
     * Request code for the teacher-mode recipient picker; onActivityResult reads the four
     * recipient lists only for this code.
     */
    private static final int REQUEST_SELECT_USER = 7;

    @Resource(R.id.toolbar)
    private Toolbar toolbar;

    @Resource(R.id.btn_right)
    private Button btnRight;
    @Resource(R.id.ll_publish_all_class)
    private LinearLayout llPublishAllClass;
    @Resource(R.id.tv_publish_lable)
    private TextView tvPublishLabel;

    @Resource(R.id.tv_publish_select_people_number)
    private TextView tvPublishSelectPeopleNumber;

    @Resource(R.id.et_notify_title)
    private EditText etNotifyTitle;

    @Resource(R.id.et_notify_content)
    private EditText etNotifyContent;

    @Resource(R.id.cb_all_student)
    private CheckBox cbAllStudent;


    /**
     * Time of the last accepted publish tap; taps within 2000 ms of it are ignored, so one notice
     * is not submitted twice.
     */
    private long lastClickTime;



    /**
     * Set in onCreate from the user type. It also decides which draft keys saveDraft, clearDraft
     * and restoreDraft touch, so it must be set before restoreDraft runs.
     */
    private boolean isTeacherMode = false;
    @Resource(R.id.ll_publish_select_user)
    private LinearLayout llPublishSelectUser;
    @Resource(R.id.view_select_user_margin)
    private View viewSelectUserMargin;
    @Resource(R.id.line)
    private View lineView;

    /**
     * Recipient selections, where null and empty both mean nothing is chosen. The first four are
     * filled by the teacher picker or by restoreDraft with ids only, and selectedContacts by the
     * student picker. submitMessage sends each non-empty list as its own id list.
     */
    private ArrayList<User> selectedUsers;
    private ArrayList<Faculty> teacherFaculties;
    private ArrayList<Faculty> instructorFaculties;
    private ArrayList<com.gartenix.business.model.Class> selectedClasses;
    private ArrayList<Contact> selectedContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (toolBar != null) {
            setToolBar(toolBar);
        }
        btnRight.setText("发布");
        btnRight.setVisibility(View.VISIBLE);
        // Type 1 is treated as a student and every other type gets teacher mode, which hides the
        // whole-class row and relabels the picker row.
        if (AppConstants.currentUser.getType() == 1) {
            //学
            isTeacherMode = false;
        } else {
            isTeacherMode = true;
        }
        if (isTeacherMode) {
            setTitle("发布通知");
            llPublishAllClass.setVisibility(View.GONE);
            viewSelectUserMargin.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            tvPublishLabel.setText("指定对象");
        } else {
            viewSelectUserMargin.setVisibility(View.VISIBLE);
            setTitle("发布班级通知");
        }

        // Uses mkdir rather than mkdirs, so only the upload directory, its parent and its
        // grandparent are created here; any directory above them must already exist.
        File file = new File(AppConstants.UPLOAD_DIR);
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                if (!file.getParentFile().getParentFile().exists()) {
                    file.getParentFile().getParentFile().mkdir();
                }
                file.getParentFile().mkdir();
            }
            file.mkdir();
        }
        // Starts with an empty id list before restoreDraft may put saved image paths back into the
        // slots.
        uploadedIds = new ArrayList<Long>();
        restoreDraft();
    }

    @Override
    @OnClick(ids = {R.id.ll_publish_select_user, R.id.ll_publish_all_class, R.id.btn_right})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Passes the current selections to the picker: teacher mode sends all four lists with
            // REQUEST_SELECT_USER, and student mode sends only the contacts with request code 1.
            case R.id.ll_publish_select_user:
                Bundle b = new Bundle();
                if (isTeacherMode) {
                    b.putSerializable("users", selectedUsers);
                    b.putSerializable("instructorFacultys", instructorFaculties);
                    b.putSerializable("teacherFacultys", teacherFaculties);
                    b.putSerializable("classes", selectedClasses);
                    switchToActivityForResult(PublishSelectUserActivity.class, b, REQUEST_SELECT_USER);
                } else {
                    b.putSerializable("users", selectedContacts);
                    switchToActivityForResult(IndexActivity.class, b, 1);
                }


                break;
            // Toggles whole-class mode for students. Checking disables the contact row and blanks
            // its label; unchecking enables the row again and shows the contact count.
            // selectedContacts is kept in both cases, so submitMessage still sends those ids along
            // with isAllClassmate 1.
            case R.id.ll_publish_all_class://所有同学
                if (cbAllStudent.isChecked()) {//已选中
                    cbAllStudent.setChecked(false);
                    if (selectedContacts != null && selectedContacts.size() > 0) {
                        tvPublishSelectPeopleNumber.setText(selectedContacts.size() + "人");
                    }
                    llPublishSelectUser.setBackgroundResource(R.drawable.item_select);
                    llPublishSelectUser.setEnabled(true);
                } else {
                    cbAllStudent.setChecked(true);
                    llPublishSelectUser.setEnabled(false);
                    llPublishSelectUser.setBackgroundColor(0xFFFFFFFF);
                    tvPublishSelectPeopleNumber.setText("");
                }
                break;

            case R.id.btn_right://发布
                // Debounce. For example, taps at 10000 and 11500 ms submit once, and a tap at
                // 12000 ms (2000 ms after the accepted one) is accepted again. A tap that later
                // fails validation still moves lastClickTime.
                long curentClickTime = System.currentTimeMillis();
                if (curentClickTime - lastClickTime >= 2000) {
                    lastClickTime = curentClickTime;
                    // Only emptiness is checked, so a title or content made of spaces passes.
                    if (TextUtils.isEmpty(etNotifyTitle.getText().toString())) {
                        ToastUtils2.show(this, "请输入标题");
                        break;
                    }
                    if (TextUtils.isEmpty(etNotifyContent.getText().toString())) {
                        ToastUtils2.show(this, "请输入内容");
                        break;
                    }
                    if (isTeacherMode) {
                        // Teacher mode needs at least one of the four lists to be non-empty. The
                        // null check catches the untouched state, and the size checks catch lists
                        // that came back empty from the picker.
                        if (selectedUsers == null && teacherFaculties == null && instructorFaculties == null && selectedClasses == null) {
                            ToastUtils2.show(this, "请指定发布对象");
                            break;
                        } else {
                            boolean select = false;
                            if (selectedUsers != null && selectedUsers.size() > 0) {
                                select = true;
                            }
                            if (teacherFaculties != null && teacherFaculties.size() > 0) {
                                select = true;
                            }
                            if (instructorFaculties != null && instructorFaculties.size() > 0) {
                                select = true;
                            }
                            if (selectedClasses != null && selectedClasses.size() > 0) {
                                select = true;
                            }
                            if (!select) {
                                ToastUtils2.show(this, "请指定发布对象");
                                break;
                            }
                        }
                    } else {
                        // Student mode accepts either whole-class mode or at least one picked
                        // contact.
                        if (!cbAllStudent.isChecked()) {
                            if (selectedContacts == null || selectedContacts.size() == 0) {
                                ToastUtils2.show(this, "请指定同学或者全班同学");
                                break;
                            }
                        }

                    }
                    // If any image slot is filled, uploadNextImage starts the upload chain and
                    // submitMessage runs later from onAllUploaded; otherwise it runs now.
                    boolean hasFile = selectedPaths.size() > 0;
                    if (hasFile) {
                        uploadNextImage();
                    } else {
                        submitMessage();
                    }
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four lists are replaced, with null when the result lacks
        // an extra. Example: 2 users, 1 teacher faculty, 3 instructor faculties and 1 class show
        // 2人,1个系（老师）,3个系（辅导员）,1个班.
        if (requestCode == REQUEST_SELECT_USER) {//选择发布对象
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    selectedUsers = (ArrayList<User>) data.getSerializableExtra("users");
                    teacherFaculties = (ArrayList<Faculty>) data.getSerializableExtra("teacherFacultys");
                    instructorFaculties = (ArrayList<Faculty>) data.getSerializableExtra("instructorFacultys");
                    selectedClasses = (ArrayList<com.gartenix.business.model.Class>) data.getSerializableExtra("classes");
                    // Each non-empty count is appended. A comma follows only when text is already
                    // there and doesn't already end in one, and a trailing comma is dropped at the
                    // end. For example, with only 2 users the text is '2人,' after the first check,
                    // nothing else is added, and it is trimmed to '2人'. With nothing selected the
                    // label is empty.
                    StringBuilder sb = new StringBuilder();
                    if (selectedUsers != null && selectedUsers.size() > 0) {
                        sb.append(selectedUsers.size() + "人");
                    }
                    if (sb.length() > 0 && !sb.toString().endsWith(",")) {
                        sb.append(",");
                    }
                    if (teacherFaculties != null && teacherFaculties.size() > 0) {
                        sb.append(teacherFaculties.size() + "个系（老师）");
                    }
                    if (sb.length() > 0 && !sb.toString().endsWith(",")) {
                        sb.append(",");
                    }
                    if (instructorFaculties != null && instructorFaculties.size() > 0) {
                        sb.append(instructorFaculties.size() + "个系（辅导员）");
                    }
                    if (sb.length() > 0 && !sb.toString().endsWith(",")) {
                        sb.append(",");
                    }
                    if (selectedClasses != null && selectedClasses.size() > 0) {
                        sb.append(selectedClasses.size() + "个班");
                    }
                    if (sb.toString().endsWith(",")) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    tvPublishSelectPeopleNumber.setText(sb.toString());
                }
            }
        }

        // Student picker result: the contacts arrive inside the INTENT_BUNDLE extra under
        // selectUses. The label changes only when the list is non-empty, so an empty result
        // replaces selectedContacts but keeps the old count on screen.
        if (resultCode == REQUEST_SELECT_CONTACT) {
            Bundle bundle = data.getExtras().getBundle("INTENT_BUNDLE");
            if (bundle != null) {
                selectedContacts = (ArrayList<Contact>) bundle.getSerializable("selectUses");
                if (selectedContacts != null && selectedContacts.size() > 0) {
                    tvPublishSelectPeopleNumber.setText(selectedContacts.size() + "人");
                }
            }


        }
    }

    /**
     * End of the upload path started in onClick; it submits the message once this hook fires.
     */
    @Override
    protected void onAllUploaded() {
        submitMessage();
    }

    /**
     * Builds the Message from the current fields, turning each non-empty list into int ids: users
     * go into offices, contacts into userIds, and faculties into the teacher and instructor
     * department lists. Classes are sent only when whole-class mode is off. isAllClassmate is 1
     * when whole-class mode is on and 2 otherwise. The reply comes to onSuccess under
     * REQUEST_SUBMIT.
     */
    private void submitMessage() {
        MessageSubmitRequest request = new MessageSubmitRequest();
        Message message = new Message();
        message.setTitle(etNotifyTitle.getText().toString());
        message.setContent(etNotifyContent.getText().toString());
        if (uploadedIds.size() > 0) {
            message.setImageIds(uploadedIds);
        }
        if (selectedUsers != null && selectedUsers.size() > 0) {
            List<Integer> offices = new ArrayList<>();
            for (User user : selectedUsers) {
                offices.add((int) user.getId());
            }
            message.setOffices(offices);
        }
        if (selectedContacts != null && selectedContacts.size() > 0) {
            List<Integer> userIds = new ArrayList<>();
            for (Contact contact : selectedContacts) {
                userIds.add((int) contact.getId());
            }
            message.setUserIds(userIds);
        }

        if (teacherFaculties != null && teacherFaculties.size() > 0) {
            List<Integer> departmentTeachers = new ArrayList<>();
            for (Faculty faculty : teacherFaculties) {
                departmentTeachers.add((int) faculty.getId());
            }
            message.setDepartmentTeachers(departmentTeachers);
        }
        if (instructorFaculties != null && instructorFaculties.size() > 0) {
            List<Integer> departmentInstructors = new ArrayList<>();
            for (Faculty faculty : instructorFaculties) {
                departmentInstructors.add((int) faculty.getId());
            }
            message.setDepartmentInstructors(departmentInstructors);
        }
        if (!cbAllStudent.isChecked()) {
            if (selectedClasses != null && selectedClasses.size() > 0) {
                List<Integer> classes = new ArrayList<>();
                for (com.gartenix.business.model.Class classs : selectedClasses) {
                    classes.add((int) classs.getId());
                }
                message.setClasses(classes);
            }
        }
        message.setIsAllClassmate(cbAllStudent.isChecked() ? 1 : 2);
        request.getQuery().setMessage(message);
        MApplication.apiRequest.send(request, this, REQUEST_SUBMIT);
    }

    /**
     * Only status 0 counts as published: the draft is removed, the caller gets RESULT_OK and the
     * screen closes. Any other status leaves the screen and the draft as they are.
     */
    private void handleSubmitResponse(MessageSubmitResponse response) {
        if (response.getQuery().getStatus() == 0) {
            ToastUtils2.show(this, "发布成功");
            clearDraft();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Dismisses the dialog shown in onStart when the request fails.
     */
    @Override
    public void onFailure(int requestCode) {
        progressDialogDismiss();
    }

    public void onSuccess(MessageSubmitResponse response, int requestCode) {
        handleSubmitResponse(response);
    }

    @Override
    public void onStart(int requestCode) {
        progressDialogShow();
    }

    /**
     * Only the submit request's code is handled here; it dismisses the dialog opened in onStart.
     */
    public void onFinish(int requestCode) {
        switch (requestCode) {
            case REQUEST_SUBMIT:
                progressDialogDismiss();
                break;
        }
    }

    /**
     * Saves the draft before the default back handling finishes the activity, so restoreDraft can
     * bring the text and selections back on the next visit.
     */
    @Override
    public void onBackPressed() {
        saveDraft();
        super.onBackPressed();
    }

    /**
     * Clears the earlier draft, then writes only when the title, the content or one of image slots
     * 0 to 2 is non-empty. Id lists
     * are stored as JSON arrays for restoreDraft to parse. The student-mode contact list is not
     * stored.
     */
    private void saveDraft() {
        // Clearing first means an empty form leaves no stale draft behind.
        clearDraft();
        if (!TextUtils.isEmpty(etNotifyTitle.getText().toString()) || !TextUtils.isEmpty(etNotifyContent.getText().toString()) ||
                !TextUtils.isEmpty(selectedPaths.get(0)) || !TextUtils.isEmpty(selectedPaths.get(1)) || !TextUtils.isEmpty(selectedPaths.get(2))) {

            DensityUtil.putString(this, "title" + AppConstants.currentUser.getId(), etNotifyTitle.getText().toString());
            DensityUtil.putString(this, "content" + AppConstants.currentUser.getId(), etNotifyContent.getText().toString());
            DensityUtil.putString(this, "filePath0" + AppConstants.currentUser.getId(), selectedPaths.get(0));
            DensityUtil.putString(this, "filePath1" + AppConstants.currentUser.getId(), selectedPaths.get(1));
            DensityUtil.putString(this, "filePath2" + AppConstants.currentUser.getId(), selectedPaths.get(2));
            // Ids are written as a JSON array: for example, ids 5 and 8 give '[5,8]', with the
            // trailing comma removed before the bracket closes.
            if (selectedUsers != null && selectedUsers.size() > 0) {
                StringBuffer sbUserIds = new StringBuffer();
                sbUserIds.append("[");
                for (User user : selectedUsers) {
                    sbUserIds.append(user.getId()).append(",");
                }
                if (sbUserIds.toString().endsWith(",")) {
                    sbUserIds.deleteCharAt(sbUserIds.length() - 1);
                }
                sbUserIds.append("]");
                DensityUtil.putString(this, "publishUser" + AppConstants.currentUser.getId(), sbUserIds.toString());
            }

            // Students save the whole-class flag as 1 or 2, while teachers save the three group
            // lists instead, matching what clearDraft resets for each mode.
            if (!isTeacherMode) {
                DensityUtil.putInt(this, "isAllClass" + AppConstants.currentUser.getId(), cbAllStudent.isChecked() ? 1 : 2);
            } else {
                if (teacherFaculties != null && teacherFaculties.size() > 0) {
                    StringBuffer sbTeacherFacultyIds = new StringBuffer();
                    sbTeacherFacultyIds.append("[");
                    for (Faculty faculty : teacherFaculties) {
                        sbTeacherFacultyIds.append(faculty.getId()).append(",");
                    }
                    if (sbTeacherFacultyIds.toString().endsWith(",")) {
                        sbTeacherFacultyIds.deleteCharAt(sbTeacherFacultyIds.length() - 1);
                    }
                    sbTeacherFacultyIds.append("]");
                    DensityUtil.putString(this, "publishTeacherFacultys" + AppConstants.currentUser.getId(), sbTeacherFacultyIds.toString());
                }
                if (instructorFaculties != null && instructorFaculties.size() > 0) {
                    StringBuffer sbInstructorFacultyIds = new StringBuffer();
                    sbInstructorFacultyIds.append("[");
                    for (Faculty faculty : instructorFaculties) {
                        sbInstructorFacultyIds.append(faculty.getId()).append(",");
                    }
                    if (sbInstructorFacultyIds.toString().endsWith(",")) {
                        sbInstructorFacultyIds.deleteCharAt(sbInstructorFacultyIds.length() - 1);
                    }
                    sbInstructorFacultyIds.append("]");
                    DensityUtil.putString(this, "publishInstructorFacultys" + AppConstants.currentUser.getId(), sbInstructorFacultyIds.toString());
                }
                if (selectedClasses != null && selectedClasses.size() > 0) {
                    StringBuffer sbClassIds = new StringBuffer();
                    sbClassIds.append("[");
                    for (com.gartenix.business.model.Class classs : selectedClasses) {
                        sbClassIds.append(classs.getId()).append(",");
                    }
                    if (sbClassIds.toString().endsWith(",")) {
                        sbClassIds.deleteCharAt(sbClassIds.length() - 1);
                    }
                    sbClassIds.append("]");
                    DensityUtil.putString(this, "publishClasses" + AppConstants.currentUser.getId(), sbClassIds.toString());
                }
            }
        }
    }

    /**
     * Writes null under each of the current user's draft keys, and -1 for the whole-class flag.
     * Which mode-specific keys are reset depends on isTeacherMode; the user list key is reset in
     * both modes.
     */
    private void clearDraft() {
        DensityUtil.putString(this, "title" + AppConstants.currentUser.getId(), null);
        DensityUtil.putString(this, "content" + AppConstants.currentUser.getId(), null);
        DensityUtil.putString(this, "filePath0" + AppConstants.currentUser.getId(), null);
        DensityUtil.putString(this, "filePath1" + AppConstants.currentUser.getId(), null);
        DensityUtil.putString(this, "filePath2" + AppConstants.currentUser.getId(), null);
        if (!isTeacherMode) {
            DensityUtil.putInt(this, "isAllClass" + AppConstants.currentUser.getId(), -1);
        } else {
            DensityUtil.putString(this, "publishTeacherFacultys" + AppConstants.currentUser.getId(), null);
            DensityUtil.putString(this, "publishInstructorFacultys" + AppConstants.currentUser.getId(), null);
            DensityUtil.putString(this, "publishClasses" + AppConstants.currentUser.getId(), null);
        }
        DensityUtil.putString(this, "publishUser" + AppConstants.currentUser.getId(), null);
    }

    /**
     * Reads the current user's draft back into the form: text fields first, then image slots 0 to
     * 2 with their previews and delete buttons, then the selections for the current mode. Restored
     * users, faculties and classes carry only ids. A list that fails to parse is skipped and its
     * stack trace printed.
     */
    private void restoreDraft() {
        String title = DensityUtil.getString(this, "title" + AppConstants.currentUser.getId());
        String content = DensityUtil.getString(this, "content" + AppConstants.currentUser.getId());
        String filePath0 = DensityUtil.getString(this, "filePath0" + AppConstants.currentUser.getId());
        String filePath1 = DensityUtil.getString(this, "filePath1" + AppConstants.currentUser.getId());
        String filePath2 = DensityUtil.getString(this, "filePath2" + AppConstants.currentUser.getId());
        if (!TextUtils.isEmpty(title)) {
            etNotifyTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            etNotifyContent.setText(content);
        }
        if (!TextUtils.isEmpty(filePath0)) {
            // Each path goes back under the same slot key (0 to 2) that saveDraft reads, and its
            // preview is loaded from the file.
            selectedPaths.put(0, filePath0);
            deleteButton1.setVisibility(View.VISIBLE);
            Glide.with(this).load(new File(filePath0)).into(imageView1);
        }
        if (!TextUtils.isEmpty(filePath1)) {
            selectedPaths.put(1, filePath1);
            deleteButton2.setVisibility(View.VISIBLE);
            Glide.with(this).load(new File(filePath1)).into(imageView2);
        }
        if (!TextUtils.isEmpty(filePath2)) {
            selectedPaths.put(2, filePath2);
            deleteButton3.setVisibility(View.VISIBLE);
            Glide.with(this).load(new File(filePath2)).into(imageView3);
        }

        if (!isTeacherMode) {
            // A missing flag reads as -1 and, like 2, restores the unchecked state with the
            // contact row enabled.
            int isAllClass = DensityUtil.getInt(this, "isAllClass" + AppConstants.currentUser.getId(), -1);
            if (isAllClass == 1) {
                cbAllStudent.setChecked(true);
                llPublishSelectUser.setEnabled(false);
                llPublishSelectUser.setBackgroundColor(0xFFFFFFFF);
                tvPublishSelectPeopleNumber.setText("");
            } else {
                cbAllStudent.setChecked(false);
                llPublishSelectUser.setBackgroundResource(R.drawable.item_select);
                llPublishSelectUser.setEnabled(true);
            }
        } else {
            String publishTeacherFacultys = DensityUtil.getString(this, "publishTeacherFacultys" + AppConstants.currentUser.getId());
            String publishInstructorFacultys = DensityUtil.getString(this, "publishInstructorFacultys" + AppConstants.currentUser.getId());
            String publishClasses = DensityUtil.getString(this, "publishClasses" + AppConstants.currentUser.getId());

            // Each restored list overwrites the label, so the last non-empty one wins. For
            // example, saved teacher faculties [3] and classes [4,9] leave '2个班'. A saved user
            // list, restored below in both modes, then replaces that with its count followed by 人.
            if (!TextUtils.isEmpty(publishTeacherFacultys)) {
                try {
                    List<Integer> facultyIds = JsonMapper.listFromJson(publishTeacherFacultys, Integer.class);
                    if (facultyIds != null && facultyIds.size() > 0) {
                        // The list is appended to, not replaced; when called from onCreate it is
                        // still null here, so a new list is made.
                        if (teacherFaculties == null) {
                            teacherFaculties = new ArrayList<>();
                        }
                        for (int id : facultyIds) {
                            Faculty faculty = new Faculty();
                            faculty.setId(id);
                            teacherFaculties.add(faculty);
                        }
                        tvPublishSelectPeopleNumber.setText(teacherFaculties.size() + "个系");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (!TextUtils.isEmpty(publishInstructorFacultys)) {
                try {
                    List<Integer> facultyIds = JsonMapper.listFromJson(publishInstructorFacultys, Integer.class);
                    if (facultyIds != null && facultyIds.size() > 0) {
                        if (instructorFaculties == null) {
                            instructorFaculties = new ArrayList<>();
                        }
                        for (int id : facultyIds) {
                            Faculty faculty = new Faculty();
                            faculty.setId(id);
                            instructorFaculties.add(faculty);
                        }
                        tvPublishSelectPeopleNumber.setText(instructorFaculties.size() + "个系");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (!TextUtils.isEmpty(publishClasses)) {
                try {
                    List<Integer> classIds = JsonMapper.listFromJson(publishClasses, Integer.class);
                    if (classIds != null && classIds.size() > 0) {
                        if (selectedClasses == null) {
                            selectedClasses = new ArrayList<>();
                        }
                        for (int id : classIds) {
                            com.gartenix.business.model.Class classs = new com.gartenix.business.model.Class();
                            classs.setId(id);
                            selectedClasses.add(classs);
                        }
                        tvPublishSelectPeopleNumber.setText(selectedClasses.size() + "个班");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        String publishUser = DensityUtil.getString(this, "publishUser" + AppConstants.currentUser.getId());

        if (!TextUtils.isEmpty(publishUser)) {
            try {
                List<Integer> userIds = JsonMapper.listFromJson(publishUser, Integer.class);
                if (userIds != null && userIds.size() > 0) {
                    if (selectedUsers == null) {
                        selectedUsers = new ArrayList<>();
                    }
                    for (int id : userIds) {
                        User user = new User();
                        user.setId(id);
                        selectedUsers.add(user);
                    }
                    tvPublishSelectPeopleNumber.setText(selectedUsers.size() + "人");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
