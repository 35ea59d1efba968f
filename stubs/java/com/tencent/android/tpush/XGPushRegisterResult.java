/*
 * Stand-in for the Tencent XG push SDK 3.x (com.tencent.android.tpush), which no registry serves
 * and whose service cannot be reached here. The outcome of a registration as given to the app's
 * XGPushBaseReceiver: the device token.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
