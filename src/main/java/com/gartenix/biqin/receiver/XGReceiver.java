/*
 * Receives XG push events and turns them into app actions. When a notification is shown, the type
 * in its custom JSON picks a broadcast action. When one is clicked, the type picks a detail screen
 * and navigateToDetail opens it with the id, but only while a user is logged in. Register,
 * unregister and tag results are only logged.
 */
package com.gartenix.biqin.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gartenix.biqin.ui.student.AfficheDetailsActivity;
import com.gartenix.biqin.ui.student.LeaveDetailsActivity;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.biqin.ui.teacher.Appoint2Activity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.Logger2;

public class XGReceiver extends XGPushBaseReceiver {
    public static final String logTag = "TPushReceiver";

    private void showMessage(Context context, String msg) {
    }

    @Override
    /**
     * 收到通知时的回调，按类型发送对应广播
     */
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        Intent intent = new Intent();
        // Stays 0 if the custom content is not valid JSON, and a missing type key gives -1. Both
        // values fall through to the generic notification broadcast below.
        int type = 0;
        Logger2.info("notifiShowedRlt.getCustomContent():" + notifiShowedRlt.getCustomContent());
        try {
            JSONObject jsonObject = new JSONObject(notifiShowedRlt.getCustomContent());
            type = jsonObject.optInt("type", -1);
            // Read from the id key here, whereas the click handler reads tabel_id.
            long tableId = jsonObject.optLong("id", -1);
            intent.putExtra("type", type);
            intent.putExtra("id", tableId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Types 22 and 23 go out as refresh_home and 27 as REFRESH_COURSE_APPROVE. Every other
        // type, including 0 and -1, is sent as a plain notification broadcast carrying whatever
        // type and id extras were parsed.
        if (type == 22 || type == 23) {
            intent.setAction("com.gartenix.biqin.refresh_home");
            context.sendBroadcast(intent);
        } else if (type == 27) {
            intent.setAction("com.gartenix.biqin.REFRESH_COURSE_APPROVE");
            context.sendBroadcast(intent);
        } else {
            intent.setAction("com.gartenix.biqin.notification");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // The result text is logged and passed to showMessage, whose body is empty.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Logger2.info(logTag, text);
        showMessage(context, text);

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Logger2.info(logTag, text);

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Logger2.info(logTag, text);

    }

    @Override
    /**
     * 通知被点击
     */
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击，按自定义内容跳转到相应页面
            String customContent = message.getCustomContent();
            // Both stay 0 when the custom content is empty or fails to parse, which leads to
            // MainStudentActivity below.
            int type = 0;
            long id = 0;
            if (customContent != null && customContent.length() != 0) {
                try {
                    JSONObject obj = new JSONObject(customContent);
                    type = obj.optInt("type");
                    id = obj.optLong("tabel_id");
                    Logger2.info(logTag, "get custom type:"+type+"--- id:"+id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            Class clazz = null;
            // Bounds are exclusive: 1 to 3 open AfficheDetailsActivity, 6 to 20 open
            // LeaveDetailsActivity and 27 opens Appoint2Activity. The values 0, 4, 5, 21 to 26 and
            // anything else leave clazz null. For example, type 15 opens LeaveDetailsActivity with
            // its tabel_id.
            if (type > 0 && type < 4) {
                clazz = AfficheDetailsActivity.class;
            } else if (type > 5 && type < 21) {
                clazz = LeaveDetailsActivity.class;
            } else if (type == 27) {
                clazz = Appoint2Activity.class;
            }
            navigateToDetail(context, type, id, clazz);

        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            // 通知被清除
        }

    }

    /**
     * Opens nothing when AppConstants.currentUser is null. Otherwise the id and isApproved=true
     * travel in the INTENT_BUNDLE bundle that BaseActivity.getIntentBundle reads, and a null clazz
     * falls back to MainStudentActivity.
     */
    private void navigateToDetail(Context context, int type, long id, Class clazz) {
        if (AppConstants.currentUser != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putLong("id", id);
            bundle.putBoolean("isApproved", true);
            intent.putExtra("INTENT_BUNDLE", bundle);
            if (clazz == null) {
                intent.setClass(context, MainStudentActivity.class);
            } else {
                // Only type 1 is flagged isAffiche; types 2 and 3 open the same screen without the
                // flag.
                if (type == 1) {
                    bundle.putBoolean("isAffiche", true);
                }
                intent.setClass(context, clazz);
            }
            // A receiver's context is not an activity, so Android requires a new task to start an
            // activity from it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = message + "注册成功";
            message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Logger2.info(logTag, text);
    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
    }
}
