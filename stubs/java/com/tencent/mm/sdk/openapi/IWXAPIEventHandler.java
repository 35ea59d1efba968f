/*
 * Stand-in for the old WeChat Open SDK (com.tencent.mm.sdk), which no registry serves under this
 * package and whose sign-in cannot happen here. Told of requests from and answers by WeChat.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
