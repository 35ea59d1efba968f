/*
 * Stand-in for the Tencent XG push SDK 3.x (com.tencent.android.tpush), which no registry serves
 * and whose service cannot be reached here. The app subclasses this receiver (declared in its
 * manifest) to hear how push operations ended. XGPushManager sends it an explicit broadcast for
 * each registration, unregistration, tag set and tag delete, and for each notification a test
 * has it show or click (no push service runs here); pass-through messages never arrive.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final int SUCCESS = 0;

    static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final String EXTRA_OPERATION = "operation";
    static final String EXTRA_ERROR_CODE = "errorCode";
    static final String EXTRA_CONTENT = "content";
    static final int OPERATION_REGISTER = 1;
    static final int OPERATION_UNREGISTER = 2;
    static final int OPERATION_SET_TAG = 3;
    static final int OPERATION_DELETE_TAG = 4;
    static final int OPERATION_NOTIFICATION_SHOWED = 5;
    static final int OPERATION_NOTIFICATION_CLICKED = 6;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_FEEDBACK.equals(intent.getAction())) {
            return;
        }
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        switch (intent.getIntExtra(EXTRA_OPERATION, 0)) {
            case OPERATION_REGISTER:
                onRegisterResult(context, errorCode, new XGPushRegisterResult(content));
                break;
            case OPERATION_UNREGISTER:
                onUnregisterResult(context, errorCode);
                break;
            case OPERATION_SET_TAG:
                onSetTagResult(context, errorCode, content);
                break;
            case OPERATION_DELETE_TAG:
                onDeleteTagResult(context, errorCode, content);
                break;
            case OPERATION_NOTIFICATION_SHOWED:
                onNotifactionShowedResult(context, new XGPushShowedResult(content));
                break;
            case OPERATION_NOTIFICATION_CLICKED:
                onNotifactionClickedResult(context,
                        new XGPushClickedResult(XGPushClickedResult.NOTIFACTION_CLICKED_TYPE, content));
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
