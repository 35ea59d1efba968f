/*
 * Stand-in for the Tencent XG push SDK 3.x (com.tencent.android.tpush), which no registry serves
 * and whose service cannot be reached here. A notification that was shown, with the custom
 * content (JSON text) the sender attached.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private final String customContent;

    public XGPushShowedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
