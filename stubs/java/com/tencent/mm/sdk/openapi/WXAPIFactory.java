/*
 * Stand-in for the old WeChat Open SDK (com.tencent.mm.sdk), which no registry serves under this
 * package and whose sign-in cannot happen here: there is no WeChat to talk to, so the API it makes
 * hands no request over (sendReq answers false) and finds no WeChat answer in any intent
 * (handleIntent answers false and calls nothing). No sign-in ever succeeds.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                Log.w("WXAPI", "WeChat is not available; request not sent (app id " + appId + ")");
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
