/*
 * Offers a WeChat sign-in entry. onCreate builds an IWXAPI with the app id from resources, and a
 * tap on the login layout sends an authorization request for the snsapi_userinfo scope. The class
 * is marked deprecated. It also closes the progress dialog on pause and has a static helper that
 * reports whether the WeChat package is installed.
 */
package com.gartenix.biqin.ui.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

@Deprecated
@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {

    @Resource(R.id.tv_wechat_login)
    private TextView wechatLoginText;
    @Resource(R.id.ll_wechat_login)
    private LinearLayout wechatLoginLayout;
    private IWXAPI wxApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.weixinId));
    }

    @Override
    @OnClick(R.id.ll_wechat_login)
    public void onClick_Event(View v) {
        super.onClick_Event(v);
        switch (v.getId()) {
            case R.id.ll_wechat_login:// 微信登录
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any progress dialog is dismissed each time this screen pauses.
        progressDialogDismiss();
    }

    /**
     * Scans every installed package for the exact name com.tencent.mm. Returns false when the list
     * is null, empty or has no match.
     */
    public static boolean isWeixinAvilible(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }



}
