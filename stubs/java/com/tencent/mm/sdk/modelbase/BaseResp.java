/*
 * Stand-in for the old WeChat Open SDK (com.tencent.mm.sdk), which no registry serves under this
 * package and whose sign-in cannot happen here. WeChat's answer to a request, with its result
 * code.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}
