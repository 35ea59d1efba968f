/*
 * Finishes a login that the password screen did not accept, by phone verification. The account and
 * school code arrive in the intent bundle, and a logout request is sent on entry. The user then
 * enters a mobile number, an SMS code and a password. Both buttons go through requestSmsCode on
 * the SMSCode namespace, with action 1 to send a code and action 2 to verify, and the result
 * handler branches on method values 1 and 2. Step 1 starts a 60-second countdown on the send
 * button; step 2 loads the user's details, stores the user, sets the push tag and opens an
 * account-info screen chosen by user type.
 */
package com.gartenix.biqin.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.Where;
import com.gartenix.business.query.SmsCodeResponseQuery;
import com.gartenix.business.query.Submit2RequestQuery;
import com.gartenix.business.query.UserResponseQuery;
import com.gartenix.openapi.model.RequestQuery;
import com.gartenix.openapi.model.ResponseQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.tencent.android.tpush.XGPushManager;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.AppConstants;
import unnamed.QueryAction;
import unnamed.ResponseCallback;
import unnamed.ToastUtils;

@ContentView(R.layout.activity_sms_code_login2)
public class SmsCodeLogin2Activity extends BaseActivity {

    /**
     * 手机输入框
     */
    @Resource(R.id.et_smscode_mobile)
    private EditText mobileInput;

    /**
     * 验证码输入框
     */
    @Resource(R.id.et_smscode_code)
    private EditText codeInput;

    @Resource(R.id.et_smscode_password)
    private EditText passwordInput;

    /**
     * 获取验证码
     */
    @Resource(R.id.btn_smscode_send)
    private Button sendCodeButton;

    /**
     * 验证并登录
     */
    @Resource(R.id.btn_smscode_confirm)
    private Button confirmButton;

    /**
     * 短信id
     */
    private int smsRecordId;

    private SmsCountDownTimer countDownTimer;

    private ApiClient apiClient;

    private String account;
    private String schoolCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys "number" and "code" match the bundle that LoginActivity builds when it sends
        // the user here.
        Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
        account = bundle.getString("number");
        schoolCode = bundle.getString("code");
        // Edits to the password, mobile or code field re-evaluate the confirm button.
        TextWatcher confirmWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Enables confirm only when all three fields are non-empty. For example, a filled
            // mobile and code with an empty password keeps it disabled.
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    confirmButton.setEnabled(false);
                } else {
                    if (TextUtils.isEmpty(mobileInput.getText().toString()) || TextUtils.isEmpty(codeInput.getText().toString()))
                        confirmButton.setEnabled(false);
                    else
                        confirmButton.setEnabled(true);
                }
            }
        };
        passwordInput.addTextChangedListener(confirmWatcher);
        mobileInput.addTextChangedListener(confirmWatcher);
        codeInput.addTextChangedListener(confirmWatcher);
        // Runs for 60000 ms in total with a tick every 1000 ms, so the send button counts down in
        // seconds. It is created once here and restarted for each code that is sent.
        countDownTimer = new SmsCountDownTimer(60000, 1000);
        // Logout is sent on its own client before the apiClient field is assigned. Its callback
        // ignores errors and failures, so the screen carries on either way.
        requestLogout();
        apiClient = new ApiClient(this, ApiConfig.apiUrl);
    }

    private void requestLogout() {
        ApiClient apiClient = new ApiClient(this, ApiConfig.apiUrl);
        RequestQuery requestQuery = new RequestQuery();
        requestQuery.setNamespace("UserLogout");
        apiClient.request(requestQuery, new ResponseCallback<ResponseQuery>(this,false) {
            @Override
            public void onError(String error, int errorCode, int method) {
            }

            @Override
            public void onStart(int method) {

            }

            @Override
            public void onFailure(String content, int method) {

            }
        });
    }


    private void loadUserDetails() {
        // Uses a freshly built client rather than the apiClient field. Any error is shown as a
        // toast, with no filtering by code.
        ApiClient apiClient = new ApiClient(this, ApiConfig.apiUrl);
        RequestQuery requestQuery = new RequestQuery();
        requestQuery.setNamespace("UserDetails");
        apiClient.request(requestQuery, new ResponseCallback<UserResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(UserResponseQuery model, int method) {
                super.onSuccess(model, method);
                handleUserDetails(model);
            }

            @Override
            public void onError(String error, int errorCode, int method) {
                ToastUtils.show(getApplicationContext(), error);
            }

            @Override
            public void onStart(int method) {

            }
        });
    }


    /**
     * Counts down on sendCodeButton's label and restores its enabled state when time runs out.
     */
    class SmsCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown expires, the send button is enabled again with a retry label.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重新获取");
            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // Integer division rounds the remaining time down: for example, 59400 ms shows as
                // 59 followed by the seconds suffix.
                sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void requestSmsCode(int action) {
        Submit2RequestQuery requestQuery = new Submit2RequestQuery();
        requestQuery.setNamespace("SMSCode");
        // The action number is mapped through QueryAction.getAction and also passed as the last
        // argument of request. The success handler then branches on method values 1 and 2, which
        // match the send and verify actions.
        requestQuery.setAction(QueryAction.getAction(action));
        requestQuery.setType(2);
        requestQuery.setSchoolCode(schoolCode);
        requestQuery.setMobile(mobileInput.getText().toString());
        requestQuery.setPassword(passwordInput.getText().toString());
        requestQuery.setNumber(account);
        // Only verification (action 2) attaches the typed code, parsed into an int on Where. Any
        // other action disables the send button before the request, so it cannot be tapped again
        // while the send is in flight.
        if (action == 2) {
            Where where = new Where();
            where.setCode(Integer.parseInt(codeInput.getText().toString()));
            requestQuery.setWhere(where);
        } else
            sendCodeButton.setEnabled(false);
        apiClient.request(requestQuery, new ResponseCallback<SmsCodeResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(SmsCodeResponseQuery model, int method) {
                super.onSuccess(model, method);
                getSmsCodeResponseQuery(model, method);
            }

            @Override
            public void onError(String error, int errorCode, int method) {
                // A failed send or verify both reset the send button to a resend label and stop
                // the countdown.
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText("重新发送");
                countDownTimer.cancel();
                ToastUtils.show(SmsCodeLogin2Activity.this, error);
            }
        }, action);
    }

    /**
     * 处理 手机验证码 和 验证登录之后 返回的结果
     */
    public void getSmsCodeResponseQuery(SmsCodeResponseQuery result, int method) {
        if (method == 1) {
            // Step 1 (code sent) keeps the returned id as an int and locks the send button at 60
            // seconds. It also fills in the code field when the response carries a code.
            smsRecordId = (int) result.getId();
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText("60秒");
            if (!TextUtils.isEmpty(result.getCode()))
                codeInput.setText(result.getCode());
            // The timer is cancelled before start so a countdown from an earlier send is stopped
            // and the new one begins at a full 60 s.
            countDownTimer.cancel();
            countDownTimer.start();
        } else if (method == 2) {
            // Step 2 (code verified) moves on to loading the user's details.
            loadUserDetails();
        }
    }

    private void handleUserDetails(UserResponseQuery userResponseQuery) {
        AppConstants.currentUser = userResponseQuery.getUser();
        // Builds the push tag the same way as the password login: the user's code, else the school
        // code, with the class id appended when present. The tag is set only for type 1.
        String tagStr = AppConstants.currentUser.getCode();
        if (TextUtils.isEmpty(tagStr) && AppConstants.currentUser.getSchool() != null) {
            tagStr = AppConstants.currentUser.getSchool().getCode();
        }
        if (AppConstants.currentUser.getSchool() != null && AppConstants.currentUser.getSchool().getClazz() != null) {
            tagStr += AppConstants.currentUser.getSchool().getClazz().getId();
            if (AppConstants.currentUser.getType() == 1) {
                XGPushManager.setTag(SmsCodeLogin2Activity.this, tagStr);
            }
        }
        // Type 1 goes to the student account-info screen; every other type goes to the teacher
        // one.
        if (AppConstants.currentUser.getType() == 1) {//学生
            switchToActivity(AccountInfoStudentActivity.class);
        } else {
            switchToActivity(AccountInfoTeacherActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no further ticks change the send button once the activity is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick_Event(View v) {
        super.onClick_Event(v);
        switch (v.getId()) {
            case R.id.btn_smscode_send://发送验证码
                if (TextUtils.isEmpty(mobileInput.getText().toString())) {
                    ToastUtils.show(getApplicationContext(), "请输入手机号");
                    return;
                } else if (mobileInput.getText().toString().trim().length() != 11) {
                    ToastUtils.show(getApplicationContext(), "手机长度必须是11位");
                    return;
                }
                requestSmsCode(1);
                break;
            case R.id.btn_smscode_confirm://验证码登录
                if (TextUtils.isEmpty(mobileInput.getText().toString())) {
                    ToastUtils.show(getApplicationContext(), "请输入手机号");
                    return;
                } else if (mobileInput.getText().toString().trim().length() != 11) {
                    ToastUtils.show(getApplicationContext(), "手机长度必须是11位");
                    return;
                }
                // Confirm repeats the mobile checks from the send button, then requires a code and
                // a password.
                if (TextUtils.isEmpty(codeInput.getText().toString())) {
                    ToastUtils.show(getApplicationContext(), "请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    ToastUtils.show(getApplicationContext(), "请输入密码");
                    return;
                }
                // The same exact-six-character password rule as on the password login screen.
                if (passwordInput.getText().toString().length() != 6) {
                    ToastUtils.show(getApplicationContext(), "密码长度必须是6位");
                    return;
                }
                requestSmsCode(2);
                break;
        }
    }
}
