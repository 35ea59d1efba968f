/*
 * Sets up process-wide state at start. It applies a stored school domain to the API base URL,
 * builds the shared AIIRequest and ApiClient from that URL, restores the session id, schedules a
 * version check and registers for XG push. Activities enroll in a list so that exitApp,
 * finishActivities and closeActivities can finish them. The push callback saves the device token
 * and, when no session is stored, asks for one.
 */
package com.gartenix.biqin.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.gartenix.biqin.R;
import com.gartenix.openapi.net.AIIRequest;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.ChannelHelper;
import unnamed.DensityUtil;
import unnamed.FileUtil;
import unnamed.JsonMapper;
import unnamed.LogUtils;
import unnamed.Logger2;

public class MApplication extends Application {

	private static MApplication instance;
	private static Context appContext;
	/**
	 * BaseActivity.onCreate adds each screen here and BaseActivity.onDestroy removes it.
	 */
	private ArrayList<FragmentActivity> activities;
	private DeviceTokenCallback pushCallback;
	/**
	 * Counts re-registrations after push failures; see onFail.
	 */
	private int pushRetryCount = 0;
	public static AIIRequest apiRequest;
	public static ApiClient dataManager;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		activities = new ArrayList<FragmentActivity>();
		// This must run before the two clients below are built, because both read ApiConfig.apiUrl
		// when constructed. An empty or missing domain leaves ApiConfig's current URL.
		String schoolDomain = DensityUtil.getString(this, "schoolDomainName");
		if (!TextUtils.isEmpty(schoolDomain)) {
			ApiConfig.setBaseUrl(schoolDomain);
		}
		apiRequest = new AIIRequest(appContext, ApiConfig.apiUrl);
		dataManager = new ApiClient(appContext, ApiConfig.apiUrl);

		JsonMapper.enabled = false;
		Logger2.enabled = false;
		// Loads the session id stored under the key sessonId, the same key the push callback
		// checks.
		FileUtil.sessionId = DensityUtil.getString(appContext, "sessonId");
		// Runs on this Handler one second after onCreate rather than inside it.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				apiRequest.checkVersion();
			}
		}, 1000);


		pushCallback = new DeviceTokenCallback();

		XGPushManager.registerPush(this, pushCallback);
		String channel = ChannelHelper.getChannel(getApplicationContext(), "biqin");
		LogUtils.init(new LogUtils.UmengConfig(this, getResources().getString(R.string.umeng_key), channel));
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static MApplication getInstance() {
		return instance;
	}

	public void removeActivity(FragmentActivity a) {
		activities.remove(a);
	}

	public void addActivity(FragmentActivity a) {
		activities.add(a);
	}

	public void exitApp() {
		try {
			for (FragmentActivity a : activities) {
				if (a != null) {
					a.finish();
				}
			}
		} catch (Exception e) {

		} finally {
			// Sits in finally, so the process is killed even if finishing an activity throws.
			Process.killProcess(Process.myPid());
			System.exit(0);
		}
	}

	public void finishActivities() {
		try {
			for (FragmentActivity a : activities) {
				if (a != null) {
					a.finish();
				}
			}
		} catch (Exception e) {
		}

	}

	public void closeActivities() {
		try {
			for (FragmentActivity a : activities) {
				if (a != null) {
					a.finish();
				}
			}
		} catch (Exception e) {
		}

	}

	class DeviceTokenCallback implements XGIOperateCallback {

		@Override
		public void onSuccess(Object data, int flag) {
			Logger2.debug("信鸽获取成功" + data.toString());
			// Stores the token under deviceToken, then requests a session only when none is stored
			// under sessonId.
			DensityUtil.putString(getApplicationContext(), "deviceToken", data.toString());
			String sessionId = DensityUtil.getString(getApplicationContext(), "sessonId");
			if (TextUtils.isEmpty(sessionId)) {
				apiRequest.requestSession(getApplicationContext(), apiRequest, 0);
			}
		}

		@Override
		public void onFail(Object data, int errCode, String msg) {
			Logger2.error("信鸽获取失败" + msg);
			// Retries while the count is 0 through 5, so at most six re-registrations follow the
			// first failure, each reusing the same callback.
			if (pushRetryCount <= 5) {
				pushRetryCount++;
				XGPushManager.registerPush(getApplicationContext(), pushCallback);
			}
		}
	}

}
