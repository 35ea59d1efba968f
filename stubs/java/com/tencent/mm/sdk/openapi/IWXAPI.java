/*
 * Stand-in for the old WeChat Open SDK (com.tencent.mm.sdk), which no registry serves under this
 * package and whose sign-in cannot happen here. The app's line to WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Hands a request to WeChat; false when it could not be handed over. */
    boolean sendReq(BaseReq req);

    /** Reads a WeChat answer out of an intent and passes it to handler; false when there is none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
