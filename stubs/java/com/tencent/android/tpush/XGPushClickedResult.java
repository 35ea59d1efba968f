/*
 * Stand-in for the Tencent XG push SDK 3.x (com.tencent.android.tpush), which no registry serves
 * and whose service cannot be reached here. What the user did with a notification (opened or
 * cleared it) and the custom content (JSON text) the sender attached.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    public static final int NOTIFACTION_CLICKED_TYPE = 0;
    public static final int NOTIFACTION_DELETED_TYPE = 2;

    private final long actionType;
    private final String customContent;

    public XGPushClickedResult(long actionType, String customContent) {
        this.actionType = actionType;
        this.customContent = customContent;
    }

    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }
}
