package com.gartenix.biqin.ui.student;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.School;
import com.gartenix.business.model.User;
import com.gartenix.business.query.UserResponseQuery;
import com.gartenix.openapi.model.RequestQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import unnamed.ApiConfig;
import unnamed.AppConstants;
import unnamed.ResponseCallback;

/**
 * 个人信息: a user's profile. Opened plain (Mine header, Found) it shows the signed-in user, whose
 * signature row opens SignActivity; with "id" (a contact or a search result) it loads that user.
 */
@ContentView(R.layout.activity_my_info)
public class MyInfoActivity extends BaseActivity {

    @Resource(R.id.toolbar)
    private Toolbar toolbar;
    @Resource(R.id.iv_user_details_data)
    private ImageView avatarView;
    @Resource(R.id.tv_account_name)
    private TextView nameText;
    @Resource(R.id.tv_account_student_id)
    private TextView numberText;
    @Resource(R.id.tv_account_sex)
    private TextView sexText;
    @Resource(R.id.tv_account_info_school)
    private TextView schoolText;
    @Resource(R.id.tv_account_info_faculty)
    private TextView facultyText;
    @Resource(R.id.tv_account_info_class)
    private TextView classText;
    @Resource(R.id.tv_account_info_job)
    private TextView jobText;
    @Resource(R.id.tv_account_sign)
    private TextView signText;

    private static final int REQUEST_SIGN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolBar(toolbar);
        setTitle("个人信息");

        long id = getIntentBundle().getLong("id");
        if (id > 0) {
            loadUser(id);
        } else if (AppConstants.currentUser != null) {
            showUser(AppConstants.currentUser);
        }
    }

    @OnClick(R.id.ll_account_sign)
    public void onClickSign(View view) {
        if (getIntentBundle().getLong("id") <= 0) {
            switchToActivityForResult(SignActivity.class, REQUEST_SIGN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SignActivity has put the new signature on the current user.
        if (requestCode == REQUEST_SIGN && resultCode == RESULT_OK) {
            showUser(AppConstants.currentUser);
        }
    }

    private void loadUser(long id) {
        RequestQuery requestQuery = new RequestQuery();
        requestQuery.setNamespace("UserDetails");
        requestQuery.setId(id);
        MApplication.dataManager.send(requestQuery, new ResponseCallback<UserResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(UserResponseQuery response, int flag) {
                super.onSuccess(response, flag);
                if (response.getStatus() == 0 && response.getUser() != null) {
                    showUser(response.getUser());
                }
            }

            @Override
            public void onCache(UserResponseQuery response, int flag) {
                super.onCache(response, flag);
                if (response.getStatus() == 0 && response.getUser() != null) {
                    showUser(response.getUser());
                }
            }
        });
    }

    private void showUser(User user) {
        nameText.setText(user.getName());
        // Students have a student number, staff a job number.
        numberText.setText(TextUtils.isEmpty(user.getStudentId()) ? user.getJobId() : user.getStudentId());
        sexText.setText(user.getSex() == 1 ? "男" : "女");

        School school = user.getSchool();
        String faculty = user.getDepartment();
        String className = user.getClassName();
        if (school != null) {
            schoolText.setText(school.getName());
            if (TextUtils.isEmpty(faculty) && school.getFaculty() != null) {
                faculty = school.getFaculty().getName();
            }
            if (TextUtils.isEmpty(className) && school.getClazz() != null) {
                className = school.getClazz().getName();
            }
        }
        facultyText.setText(faculty);
        classText.setText(className);
        jobText.setText(user.getJob());
        signText.setText(user.getSign());

        String path = user.getImagePath();
        if (TextUtils.isEmpty(path) && user.getImage() != null) {
            path = user.getImage().getPath();
        }
        if (!TextUtils.isEmpty(path)) {
            Glide.with(this).load(ApiConfig.uploadUrl + path).placeholder(R.drawable.my_img_user).into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.my_img_user);
        }
    }
}
