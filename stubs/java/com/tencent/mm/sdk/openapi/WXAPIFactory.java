/*
 * Stand-in for the old WeChat Open SDK (com.tencent.mm.sdk), which no registry serves under this
 * package and whose sign-in cannot happen here. By default there is no WeChat to talk to: the API
 * it makes hands no request over (sendReq answers false) and finds no WeChat answer in any intent
 * (handleIntent answers false and calls nothing), so no sign-in succeeds. Only a test's own call
 * signInWith(code) puts a WeChat on the device whose user agrees: it then answers a sign-in
 * request as WeChat does, by starting <package>.wxapi.WXEntryActivity with the authorisation code,
 * which handleIntent hands to the activity's onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    private static volatile String signInCode;

    /**
     * For tests: WeChat is installed and its user agrees to sign in; it answers the app's sign-in
     * requests with this code. null (the default): WeChat is not installed.
     */
    public static void signInWith(String code) {
        signInCode = code;
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                String code = signInCode;
                if (code == null || !(req instanceof SendAuth.Req)) {
                    Log.w("WXAPI", "WeChat is not available; request not sent (app id " + appId + ")");
                    return false;
                }
                Intent answer = new Intent().setClassName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXEntryActivity");
                answer.putExtra(EXTRA_CODE, code).putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
