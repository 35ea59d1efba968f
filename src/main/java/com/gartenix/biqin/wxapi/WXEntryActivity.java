/*
 * Receives WeChat's response to an authorization request and turns it into a server login.
 * onCreate and onNewIntent both build the WeChat API handle, a request client and a WeChatLogin
 * helper, then pass the current intent to the WeChat API, which calls back into onResp. On success
 * the returned code goes to wechatAuth.login, and its success callback stores openId and sends a
 * partner-login request. The two onSuccess overloads handle the partner-login and user-details
 * replies and lead either to the student main screen or to the SMS-code screen with openId.
 * onStart and onFinish show and hide the progress dialog around requests, and onFailure closes the
 * activity.
 */
package com.gartenix.biqin.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.ui.login.SmsCodeLogin2Activity;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.business.packet.UserDetailsRequest;
import com.gartenix.business.packet.UserDetailsResponse;
import com.gartenix.business.packet.UserPartnerLoginRequest;
import com.gartenix.business.packet.UserPartnerLoginResponse;
import com.gartenix.openapi.net.AIIRequest;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import unnamed.ApiConfig;
import unnamed.AppConstants;
import unnamed.DensityUtil;
import unnamed.RequestOptions;
import unnamed.ToastUtils2;
import unnamed.WeChatLogin;

@Deprecated
@ContentView(R.layout.activity_welcome)
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Set by the WeChat success callback or by the click handler, and passed to the SMS-code
     * screen as the "number" extra.
     */
    private String openId;
    /**
     * Request codes passed to apiRequest.send to tell the partner-login and user-details requests
     * apart.
     */
    private static final int REQUEST_PARTNER_LOGIN = 1;
    private static final int REQUEST_USER_DETAILS = 2;
    private AIIRequest apiRequest;
    private WeChatLogin wechatAuth;
    @Resource(R.id.ll_wechat_login)
    private LinearLayout wechatLoginLayout;
    @Resource(R.id.tv_wechat_login)
    private TextView loginTextView;
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWeChat();
    }

    /**
     * Runs on every create and new intent, replacing wxApi, apiRequest and wechatAuth each time.
     * The app id and secret come from string resources.
     */
    private void initWeChat() {
        String AppID = getString(R.string.weixinId);
        String AppSecret = getString(R.string.weixinSecret);

        wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_login));
        loginTextView.setEnabled(false);
        progressDialog.setCanceledOnTouchOutside(false);
        apiRequest = new AIIRequest(this, ApiConfig.apiUrl);
        RequestOptions options = new RequestOptions();
        options.setShowLoginPrompt(false);
        apiRequest.setResponseControl(options);
        // The callbacks below store openId and log in on success. On auth or network failure they
        // show a toast and close the activity through onFailure.
        wechatAuth = new WeChatLogin(AppID, AppSecret, new WeChatLogin.LoginCallback() {

            @Override

            public void onLoginSuccess(String userOpenId, String nickName, int sex, String imagePath) {

                openId = userOpenId;

                loginPartner(userOpenId, nickName, sex, imagePath);
            }

            @Override

            public void onAuthFailed() {
                ToastUtils2.show(WXEntryActivity.this.getApplicationContext(), "授权失败");

                // onFailure ignores its argument and finishes, so a failed authorization leaves
                // this screen.
                onFailure(0);
            }

            @Override

            public void onNetworkFailed() {
                ToastUtils2.show(WXEntryActivity.this.getApplicationContext(), "网络异常");

                onFailure(0);

            }
        });
        // WeChat's answer starts the login on another thread, which needs wechatAuth set
        wxApi.handleIntent(getIntent(), this);
    }

    /**
     * Shows progress first. With no openId it sends the SMS-code screen an id made from
     * "test_openId_" and a random number from 0 to 999. Otherwise it logs in again with the stored
     * openId, a generated name and sex 1.
     */
    @Override
    @OnClick({R.id.ll_wechat_login})
    public void onClick_Event(View v) {
        super.onClick_Event(v);
        switch (v.getId()) {
            case R.id.ll_wechat_login:
                progressDialogShow();
                Bundle mBundle = new Bundle();
                if(TextUtils.isEmpty(openId)){
                    openId = "test_openId_"+new Random().nextInt(1000);
                    mBundle.putString("number", openId);
                    switchToActivity(SmsCodeLogin2Activity.class, mBundle);
                }else{
                    loginPartner(openId ,"用户" + new Random().nextInt(10), 1 ,"");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a UUID whose high half is the ANDROID_ID hash and whose low half mixes the IMEI and
     * SIM serial hashes. It then appends the package name and encodes the result with
     * DensityUtil.encode. If the telephony calls throw, the IMEI and serial stay empty, and a null
     * value from either becomes the text "null" through the + "" concatenation.
     */
    public String getDeviceId(Context context) {
        String simSerial = "";
        String strImei = "";

        try {
            TelephonyManager phoneMng = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            strImei = phoneMng.getDeviceId() + "";
            simSerial = phoneMng.getSimSerialNumber() + "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to the package name when ANDROID_ID is null, so hashCode is never called on
        // null.
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidID == null) {
            androidID = context.getPackageName();
        }
        UUID deviceUuid = new UUID(androidID.hashCode(), ((long) strImei.hashCode() << 32) | simSerial.hashCode());
        strImei = deviceUuid.toString() + context.getPackageName();
        strImei = DensityUtil.encode(strImei);
        return strImei;
    }

    /**
     * Scans every installed package for WeChat's package name. It returns false when the list is
     * null or has no match.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before initWeChat, because handleIntent reads getIntent and would
        // otherwise see the earlier intent.
        setIntent(intent);
        initWeChat();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        //请求返回结果处理
        switch (resp.errCode) {
            // Only ERR_OK is acted on. Cancel, denial and other codes fall to default and leave
            // the activity open. The cast assumes the response is a SendAuth.Resp.
            case BaseResp.ErrCode.ERR_OK:
                final String code = ((SendAuth.Resp)resp).code;
                ToastUtils2.show(this, "code:"+code);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        wechatAuth.login(code);
                    }
                }).start();
                break;
            default:
                break;
        }
        ;
    }

    /**
     * Fills the partner-login query from the WeChat profile values and sends it tagged
     * REQUEST_PARTNER_LOGIN.
     */
    private void loginPartner(String openId ,String userName ,int sex ,String imgPath) {
        UserPartnerLoginRequest request = new UserPartnerLoginRequest();
        request.getQuery().setImagePath(imgPath);
        request.getQuery().setSex(sex);
        request.getQuery().setName(userName);
        request.getQuery().setOpenId(openId);
        apiRequest.send(request, this, UserPartnerLoginResponse.class, REQUEST_PARTNER_LOGIN);
    }

    public void onFailure(int requestOperation) {
        finish();
    }

    /**
     * Status 0 with an id above 0 means a linked account, so user details are requested next.
     * Status 0 with id 0 or below, and status 1103, both send openId to the SMS-code screen. Any
     * other status takes no action here.
     */
    public void onSuccess(UserPartnerLoginResponse response, int type_requset) {
        if (response.getQuery().getStatus() == 0) {
            if (response.getQuery().getId() > 0) {
                apiRequest.send(new UserDetailsRequest(), this, UserDetailsResponse.class, REQUEST_USER_DETAILS);
            } else {
                progressDialogDismiss();
                Bundle mBundle = new Bundle();
                mBundle.putString("number", openId);
                switchAndFinish(SmsCodeLogin2Activity.class, mBundle);
            }
        } else if (response.getQuery().getStatus() == 1103) {
            progressDialogDismiss();
            Bundle mBundle = new Bundle();
            mBundle.putString("number", openId);
            switchAndFinish(SmsCodeLogin2Activity.class, mBundle);
        }
    }

    /**
     * On status 0 the user is stored globally. When school and class exist, a push tag is set for
     * type-1 users: user code "A1", or school code if the user code is empty, with class id 7
     * gives tag "A17". The student main screen opens even without school data.
     */
    public void onSuccess(UserDetailsResponse response, int type_requset) {
        progressDialogDismiss();
        if (response.getQuery().getStatus() == 0) {
            AppConstants.currentUser = response.getQuery().getUser();
            if (AppConstants.currentUser != null && AppConstants.currentUser.getSchool() != null && AppConstants.currentUser.getSchool().getClazz() != null) {
                String code = AppConstants.currentUser.getCode();
                if (TextUtils.isEmpty(code)) {
                    code = AppConstants.currentUser.getSchool().getCode();
                }
                if (AppConstants.currentUser.getType() == 1) {
                    XGPushManager.setTag(this, code + AppConstants.currentUser.getSchool().getClazz().getId());
                }
            }
            switchAndFinish(MainStudentActivity.class, new Bundle());
        }
    }

    public void onStart(int type_requset) {
        progressDialogShow();
    }

    public void onFinish(int type_requset) {
        progressDialogDismiss();
    }

    /**
     * Finishing after the switch removes this screen from the back stack.
     */
    private void switchAndFinish(Class<?> clazz, Bundle mBundle) {
        switchToActivity(clazz, mBundle);
        finish();
    }

    /**
     * Back exits the whole app through MApplication instead of returning to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        ((MApplication) getApplication()).exitApp();
    }
}
