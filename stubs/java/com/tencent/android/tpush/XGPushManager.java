/*
 * Stand-in for the Tencent XG push SDK 3.x (com.tencent.android.tpush), which no registry serves
 * and whose service cannot be reached here. Plain local version: registering makes (once) and
 * keeps a device token on this device and reports it, tags are kept in a local set, and every
 * operation is reported to the app's XGPushBaseReceiver subclasses as the SDK would. No push
 * arrives by itself: a test delivers one with showNotification / clickNotification, which reach
 * the receivers the same way.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    private static final String TAG = "XGPushManager";
    private static final String PREFS = "xg_push_standin";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TAGS = "tags";

    public static void registerPush(Context context) {
        registerPush(context, null);
    }

    /** Reports the device token to callback.onSuccess on the main thread, then to the receivers. */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context appContext = context.getApplicationContext();
        final String token = deviceToken(appContext);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(token, 0);
                }
                sendFeedback(appContext, XGPushBaseReceiver.OPERATION_REGISTER, token);
            }
        });
    }

    /** Forgets the device token and the tags; the next registration makes a new token. */
    public static void unregisterPush(Context context) {
        Context appContext = context.getApplicationContext();
        prefs(appContext).edit().remove(KEY_TOKEN).remove(KEY_TAGS).apply();
        sendFeedback(appContext, XGPushBaseReceiver.OPERATION_UNREGISTER, null);
    }

    public static void setTag(Context context, String tagName) {
        Context appContext = context.getApplicationContext();
        Set<String> tags = new HashSet<String>(prefs(appContext).getStringSet(KEY_TAGS, new HashSet<String>()));
        tags.add(tagName);
        prefs(appContext).edit().putStringSet(KEY_TAGS, tags).apply();
        sendFeedback(appContext, XGPushBaseReceiver.OPERATION_SET_TAG, tagName);
    }

    public static void deleteTag(Context context, String tagName) {
        Context appContext = context.getApplicationContext();
        Set<String> tags = new HashSet<String>(prefs(appContext).getStringSet(KEY_TAGS, new HashSet<String>()));
        tags.remove(tagName);
        prefs(appContext).edit().putStringSet(KEY_TAGS, tags).apply();
        sendFeedback(appContext, XGPushBaseReceiver.OPERATION_DELETE_TAG, tagName);
    }

    /**
     * For tests: the push service shows a notification whose custom content is this JSON text;
     * the receivers hear onNotifactionShowedResult.
     */
    public static void showNotification(Context context, String customContent) {
        sendFeedback(context.getApplicationContext(), XGPushBaseReceiver.OPERATION_NOTIFICATION_SHOWED, customContent);
    }

    /**
     * For tests: the user taps a shown notification whose custom content is this JSON text; the
     * receivers hear onNotifactionClickedResult (opening the item is theirs to do).
     */
    public static void clickNotification(Context context, String customContent) {
        sendFeedback(context.getApplicationContext(), XGPushBaseReceiver.OPERATION_NOTIFICATION_CLICKED, customContent);
    }

    /**
     * The notification click that opened this activity, or null when it was not opened from a
     * notification. Here a click reaches only the receivers and opens no activity, so this is null.
     */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The token made for this device at its first registration (64 hex digits). */
    private static String deviceToken(Context context) {
        String token = prefs(context).getString(KEY_TOKEN, null);
        if (token == null) {
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "");
            prefs(context).edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    /** Sends the outcome to every receiver of this app that extends XGPushBaseReceiver. */
    private static void sendFeedback(Context context, int operation, String content) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "package not found", e);
            return;
        }
        if (info.receivers == null) {
            return;
        }
        for (ActivityInfo receiver : info.receivers) {
            try {
                Class<?> type = Class.forName(receiver.name, false, context.getClassLoader());
                if (!XGPushBaseReceiver.class.isAssignableFrom(type)) {
                    continue;
                }
            } catch (ClassNotFoundException e) {
                continue;
            }
            Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
            intent.setClassName(context.getPackageName(), receiver.name);
            intent.putExtra(XGPushBaseReceiver.EXTRA_OPERATION, operation);
            intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, XGPushBaseReceiver.SUCCESS);
            intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content);
            context.sendBroadcast(intent);
        }
    }
}
