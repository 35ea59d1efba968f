/*
 * Drives the password login screen. Three input watchers keep the login button enabled only while
 * the school code, account and password are all filled in. A submit, from the button or the
 * keyboard's done key, checks the fields and then starts a chain of requests. First the school
 * code is resolved to a school domain on the app API, which may repoint ApiConfig and rebuild
 * apiClient. The login request then runs on apiClient: a positive id leads to the user-details
 * request, which stores the current user, sets the push tag and opens the student main screen,
 * while any other id sends the account and school code to the SMS-code screen.
 */
package com.gartenix.biqin.ui.login;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.ui.student.CommonWebViewActivity;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.biqin.widgets.DeleteEditText;
import com.gartenix.business.query.SchoolDomainNameResponseQuery;
import com.gartenix.business.query.Submit2RequestQuery;
import com.gartenix.business.query.UserLoginRequestQuery;
import com.gartenix.business.query.UserResponseQuery;
import com.gartenix.openapi.model.RequestQuery;
import com.gartenix.openapi.model.ResponseQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.tencent.android.tpush.XGPushManager;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.AppConstants;
import unnamed.DensityUtil;
import unnamed.FileUtil;
import unnamed.ResponseCallback;
import unnamed.ToastUtils;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    /**
     * 学校代码输入框
     */
    @Resource(R.id.et_login_school)
    private DeleteEditText schoolInput;
    /**
     * 账号输入框
     */
    @Resource(R.id.et_login_account)
    private DeleteEditText accountInput;
    /**
     * 密码输入框
     */
    @Resource(R.id.et_login_password)
    private DeleteEditText passwordInput;

    /**
     * 登陆按钮
     */
    @Resource(R.id.btn_login)
    private Button loginButton;

    /**
     * 协议提示语
     */
    @Resource(R.id.tv_login_agreement)
    private TextView agreementText;

    @Resource(R.id.iv_login_school)
    private ImageView schoolIcon;

    @Resource(R.id.iv_login_account)
    private ImageView accountIcon;

    @Resource(R.id.iv_login_password)
    private ImageView passwordIcon;

    /**
     * Client for the school-level API. It is built in onCreate from ApiConfig.apiUrl and replaced
     * in handleSchoolDomain once a domain is known, so later requests go through the most recently
     * built instance.
     */
    private ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first: the calls below use the annotated view fields straight
        // away, so those fields must already be filled when it returns.
        super.onCreate(savedInstanceState);
        initTextWatchers();
        initApiClient();
        setupAgreementText();
    }

    private void initApiClient() {
        apiClient = new ApiClient(this, ApiConfig.apiUrl);
    }

    /**
     * 注册输入框监听
     */
    private void initTextWatchers() {
        // Each of the three watchers swaps its own field's icon between grey (empty) and green
        // (has text). It enables the login button only when the other two fields are also
        // non-empty. For example, typing into the account field while the password is empty keeps
        // the button disabled.
        accountInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    accountIcon.setImageResource(R.drawable.login_icon_account_gray_normal);
                    loginButton.setEnabled(false);
                } else {
                    accountIcon.setImageResource(R.drawable.login_icon_account_green_input);
                    if (TextUtils.isEmpty(passwordInput.getText().toString()) || TextUtils.isEmpty(schoolInput.getText().toString()))
                        loginButton.setEnabled(false);
                    else
                        loginButton.setEnabled(true);
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    passwordIcon.setImageResource(R.drawable.login_icon_password_gray_normal);
                    loginButton.setEnabled(false);
                } else {
                    passwordIcon.setImageResource(R.drawable.login_icon_password_green_input);
                    if (TextUtils.isEmpty(accountInput.getText().toString()) || TextUtils.isEmpty(schoolInput.getText().toString()))
                        loginButton.setEnabled(false);
                    else
                        loginButton.setEnabled(true);
                }
            }
        });
        schoolInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    schoolIcon.setImageResource(R.drawable.login_icon_school_gray_normal);
                    loginButton.setEnabled(false);
                } else {
                    schoolIcon.setImageResource(R.drawable.login_icon_school_green_input);
                    if (TextUtils.isEmpty(accountInput.getText().toString()) || TextUtils.isEmpty(passwordInput.getText().toString()))
                        loginButton.setEnabled(false);
                    else
                        loginButton.setEnabled(true);
                }
            }
        });
        // The done key on the password keyboard submits just like the login button. The listener
        // returns true for every action, so the keyboard's default handling never runs for this
        // field, even for actions other than done.
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitLogin();
                }
                return true;
            }
        });
    }

    /**
     * 登陆
     */
    private void submitLogin() {
        // The checks run in this order and stop at the first failure, so at most one toast shows.
        // The school code is checked first because it is the input to the domain lookup.
        if (TextUtils.isEmpty(schoolInput.getText().toString())) {
            ToastUtils.show(getApplicationContext(), "请输入学校代码");
            return;
        }
        if (TextUtils.isEmpty(accountInput.getText().toString())) {
            ToastUtils.show(getApplicationContext(), "请输入您的账号");
            return;
        }
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            ToastUtils.show(getApplicationContext(), "请输入密码");
            return;
        }
        // The password must be exactly six characters: a five- or seven-character entry is
        // rejected here, before any request is sent.
        if (passwordInput.getText().toString().length() != 6) {
            ToastUtils.show(getApplicationContext(), "密码长度必须是6位");
            return;
        }

        // The login itself is not sent from here; it runs from handleSchoolDomain after the domain
        // lookup succeeds.
        requestSchoolDomain(schoolInput.getText().toString());
    }

    @Override
    public void onClick_Event(View v) {
        super.onClick_Event(v);
        switch (v.getId()) {
            case R.id.tv_login_forget://忘记密码
                Bundle bundle = new Bundle();
                // The typed school code, which may be empty, is passed on under the key "code" so
                // the next screen can reuse it.
                bundle.putString("code", schoolInput.getText().toString());
                switchToActivity(ForgetActivity.class, bundle);
                break;
            case R.id.btn_login:
                submitLogin();
                break;
        }
    }

    private void requestLogin() {
        // Sends the school code, account and password under the UserLogin namespace on apiClient,
        // which by this point may point at the school's domain.
        UserLoginRequestQuery requestQuery = new UserLoginRequestQuery();
        requestQuery.setNamespace("UserLogin");
        requestQuery.setCode(schoolInput.getText().toString());
        requestQuery.setName(accountInput.getText().toString());
        requestQuery.setPassword(passwordInput.getText().toString());
        apiClient.request(requestQuery, new ResponseCallback<ResponseQuery>(this, progressDialog) {

            @Override
            public void onStart(int method) {
            }

            @Override
            public void onSuccess(ResponseQuery model, int method) {
                super.onSuccess(model, method);
                // A positive id means the login was accepted, and the progress dialog is left up
                // for the details request. Zero or a negative id goes to SMS verification, passing
                // the account under "number" and the school code under "code".
                if (model.getId() > 0) {//登陆成功
                    loadUserDetails();
                } else {
                    dismissProgress();
                    Bundle bundle = new Bundle();
                    bundle.putString("number", accountInput.getText().toString());
                    bundle.putString("code", schoolInput.getText().toString());
                    switchToActivity(SmsCodeLogin2Activity.class, bundle);
                }
            }

            @Override
            public void onError(String error, int errorCode, int method) {
                // The listed error codes close the dialog without a toast, and any other code
                // shows the server's message. dismissProgress runs after the switch in both cases.
                switch (errorCode) {
                    case 1002:
                    case 1012:
                    case 1020:
                    case 1021:
                    case 1100:
                    case 1107:
                        break;
                    default:
                        ToastUtils.show(LoginActivity.this, error);
                        break;
                }
                dismissProgress();
            }

            @Override
            public void onFailure(String content, int method) {
                super.onFailure(content, method);
                dismissProgress();
            }

            @Override
            public void onFinish(int method) {
            }
        });
    }

    private void loadUserDetails() {
        // A request that carries only the UserDetails namespace and no user fields. It is sent on
        // the same apiClient that the login just used.
        RequestQuery requestQuery = new RequestQuery();
        requestQuery.setNamespace("UserDetails");
        apiClient.request(requestQuery, new ResponseCallback<UserResponseQuery>(this, progressDialog) {
            @Override
            public void onSuccess(UserResponseQuery model, int method) {
                super.onSuccess(model, method);
                handleLoginUser(model);
            }

            @Override
            public void onError(String error, int errorCode, int method) {
                // This list is the login handler's list plus 1103 and 1106. Any code outside the
                // list is shown as a toast.
                switch (errorCode) {
                    case 1002:
                    case 1012:
                    case 1020:
                    case 1021:
                    case 1100:
                    case 1103:
                    case 1106:
                    case 1107:
                        break;
                    default:
                        ToastUtils.show(LoginActivity.this, error);
                        break;
                }
            }
        });
    }


    /**
     * 登录成功后，处理用户信息
     */
    private void handleLoginUser(final UserResponseQuery userResponseQuery) {
        // Push registration runs before the user is checked, so it happens even when the response
        // carries no user.
        XGPushManager.registerPush(LoginActivity.this);
        AppConstants.currentUser = userResponseQuery.getUser();
        if (AppConstants.currentUser != null) {
            // Builds the push tag from the user's code, falling back to the school code when the
            // user's code is empty. The class id is appended when a class exists: for example, an
            // empty user code, school code "S01" and class id 12 give "S0112".
            String tagStr = AppConstants.currentUser.getCode();
            if (TextUtils.isEmpty(tagStr) && AppConstants.currentUser.getSchool() != null) {
                tagStr = AppConstants.currentUser.getSchool().getCode();
            }
            if (AppConstants.currentUser.getSchool() != null && AppConstants.currentUser.getSchool().getClazz() != null) {
                tagStr += AppConstants.currentUser.getSchool().getClazz().getId();
                // Only users of type 1 get the tag; other types continue to the main screen
                // without a tag being set.
                if (AppConstants.currentUser.getType() == 1) {
                    XGPushManager.setTag(LoginActivity.this, tagStr);
                }
            }
            // The student main screen opens only when a user was returned; a null user leaves this
            // screen in place.
            switchToActivity(MainStudentActivity.class);
        }
    }

    /**
     * 请求学校域名
     *
     * @param schoolCode 学校代码
     */
    private void requestSchoolDomain(String schoolCode) {
        Submit2RequestQuery requestQuery = new Submit2RequestQuery();
        requestQuery.setNamespace("SchoolDomainName");
        requestQuery.setSchoolCode(schoolCode);
        // The lookup goes to ApiConfig.appApiUrl through a client built just for this call, not
        // through apiClient.
        ApiClient requestApiClient = new ApiClient(this, ApiConfig.appApiUrl);
        requestApiClient.request(requestQuery, new ResponseCallback<SchoolDomainNameResponseQuery>(this, progressDialog) {

            @Override
            public void onSuccess(SchoolDomainNameResponseQuery result, int method) {
                super.onSuccess(result, method);
                handleSchoolDomain(result);
            }

            @Override
            public void onError(String error, int errorCode, int method) {
                // Errors always show a toast here, with no filtering by code, and the flow stops
                // before login is attempted.
                ToastUtils.show(getApplicationContext(), error);
                dismissProgress();
            }

            @Override
            public void onFailure(String content, int method) {
                super.onFailure(content, method);
                dismissProgress();
            }

            @Override
            public void onFinish(int method) {
            }
        });
    }


    /**
     * 处理请求到的学校域名，然后登录
     */
    private void handleSchoolDomain(SchoolDomainNameResponseQuery result) {
        final String schoolDomainName = result.getSchoolDomainName();
        // An empty domain keeps the current base URL and apiClient, and login still goes ahead
        // below.
        if (!TextUtils.isEmpty(schoolDomainName)) {
            // The cache path is cleared, the domain is saved under "schoolDomainName", and the
            // base URL is set before apiClient is rebuilt. This order means the new client is
            // built from ApiConfig.apiUrl as it stands after setBaseUrl.
            FileUtil.cachePath = null;
            DensityUtil.putString(this, "schoolDomainName", schoolDomainName);
            ApiConfig.setBaseUrl(schoolDomainName);
            apiClient = new ApiClient(this, ApiConfig.apiUrl);
        }

        requestLogin();
    }


    private void setupAgreementText() {
        String hintMsg = getString(R.string.hint_agreement2);
        String agreementMsg = getString(R.string.agreement2);
        // The clickable span covers characters 5 up to 5 plus the length of the agreement string
        // within the hint text. For example, a 6-character agreement string makes indices 5 to 10
        // the link.
        SpannableString agreementSpan = new SpannableString(hintMsg);
        agreementSpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Context.getColor needs API 23 (M); older versions go through the Resources call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ds.setColor(getColor(R.color.blue_btn_normal));
                } else {
                    ds.setColor(getResources().getColor(R.color.blue_btn_normal));
                }
            }

            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // A tap opens ApiConfig.dutyUrl in the shared web view screen, passing the title
                // as an extra.
                bundle.putString("url", ApiConfig.dutyUrl);
                bundle.putString("title", "必勤用户协议");
                switchToActivity(CommonWebViewActivity.class, bundle);
            }
        }, 5, 5 + agreementMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A transparent highlight colour means a tap on the link shows no background flash.
            agreementText.setHighlightColor(getColor(R.color.transparent));
        } else {
            agreementText.setHighlightColor(getResources().getColor(R.color.transparent));
        }
        agreementText.setText(agreementSpan);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the text
        // would only be coloured.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
