/*
 * Stand-in for the Tencent XG push SDK 3.x (com.tencent.android.tpush), which no registry serves
 * and whose service cannot be reached here. Told how a push operation (registration) ended.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    /** data is the device token for a registration. */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
