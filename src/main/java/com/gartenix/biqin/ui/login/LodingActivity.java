/*
 * Serves as the launch screen. If the push SDK reports a start and this activity is not the task
 * root, it just finishes. Otherwise it loads the cached settings, makes sure the needed
 * permissions are granted, and then routes the user. On first launch it opens the guide after one
 * second. On later launches it fetches "UserDetails", stores the user in AppConstants.currentUser,
 * sets a push tag for students and opens MainStudentActivity. If that request fails or errors, it
 * opens the login screen.
 */
package com.gartenix.biqin.ui.login;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.WindowManager;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.business.query.SettingReponseQuery;
import com.gartenix.business.query.UserResponseQuery;
import com.gartenix.openapi.model.RequestQuery;
import com.gartenix.openapi.view.annatation.ContentView;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.AppConstants;
import unnamed.DensityUtil;
import unnamed.JsonMapper;
import unnamed.Logger2;
import unnamed.ResponseCallback;

/**
 * 类描述：启动页面
 */
@ContentView(R.layout.activity_loding)
public class LodingActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

	private static final String LOG_TAG = "TAG";
	private static final int REQUEST_CODE_PERMISSIONS = 123;
	private static final int TYPE_STUDENT = 1;

	private ApiClient apiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (XGPushManager.onActivityStarted(LodingActivity.this) != null && !isTaskRoot()) {
			if (!isTaskRoot()) {
				finish();
			}

		} else {
			apiClient = new ApiClient(this, ApiConfig.apiUrl);

			// The cached "setting" JSON is parsed into AppConstants.settingResponse. A parse error
			// is printed and leaves the earlier value in place.
			String jsonSetting = DensityUtil.getString(this, "setting");
			if (!TextUtils.isEmpty(jsonSetting)) {
				try {
					AppConstants.settingResponse = JsonMapper.fromJson(jsonSetting, SettingReponseQuery.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			powerTask();
		}
	}

	/**
	 * EasyPermissions calls this method again under request code 123 once all the permissions are
	 * granted, so enterApp runs after the user grants them.
	 */
	@AfterPermissionGranted(REQUEST_CODE_PERMISSIONS)
	public void powerTask() {
		// All four permissions must be held before enterApp runs straight away.
		String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE };
		if (EasyPermissions.hasPermissions(this, perms)) {
			enterApp();
		} else {
			EasyPermissions.requestPermissions(this, "为了更好的为您提供服务，程序运行需要获取相应权限", REQUEST_CODE_PERMISSIONS, perms);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding the result lets EasyPermissions call onPermissionsGranted or
		// onPermissionsDenied and re-run the annotated powerTask.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
		// enterApp runs here only when the permissions were not all granted; otherwise powerTask runs it.
		if (requestCode != REQUEST_CODE_PERMISSIONS || grantResults.length == 0 || !EasyPermissions.hasPermissions(this, permissions)) {
			enterApp();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		Logger2.log(LOG_TAG, "------------onPermissionsGranted:" + requestCode + ":" + perms.size());
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		Logger2.log(LOG_TAG, "------------onPermissionsDenied:" + requestCode + ":" + perms.size());
	}

	private void enterApp() {
		// The default of true treats a missing key as a first launch. GuideActivity writes false
		// once the guide has been shown.
		final boolean isFirstLaunch = DensityUtil.getBoolean(LodingActivity.this, "isFirst", true);
		if (!isFirstLaunch) {
			RequestQuery query = new RequestQuery();
			query.setNamespace("UserDetails");
			apiClient.send(query, new ResponseCallback<UserResponseQuery>(this, progressDialog) {

				@Override
				public void onSuccess(UserResponseQuery responseQuery, int responseTo) {
					super.onSuccess(responseQuery, responseTo);

					getUserResponseQuery(responseQuery);
				}

				@Override
				public void onFailure(String message, int responseTo, int code) {
					// A failed user lookup sends the user to the login screen, and this activity
					// finishes.
					openActivityAndFinish(LoginActivity.class);
				}

				@Override
				public void onFinish(int responseTo) {
				}

				@Override
				public void onError(String message, int code) {
					super.onError(message, code);
					openActivityAndFinish(LoginActivity.class);
				}
			});
		} else {
			// First launches wait 1000 ms on the splash before opening the guide.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isFirstLaunch) {
						openActivityAndFinish(GuideActivity.class);
					}
				}
			}, 1000);
		}

	}

	public void getUserResponseQuery(UserResponseQuery responseQuery) {
		AppConstants.currentUser = responseQuery.getUser();
		// If the user has no code of their own, the school's code is used.
		String code = AppConstants.currentUser.getCode();

		if (TextUtils.isEmpty(code) && AppConstants.currentUser.getSchool() != null) {
			code = AppConstants.currentUser.getSchool().getCode();
		}

		if (AppConstants.currentUser.getSchool() != null && AppConstants.currentUser.getSchool().getClazz() != null) {
			// The tag is the code followed by the class id, so code "S01" and class id 42 give
			// "S0142".
			String tag = code + AppConstants.currentUser.getSchool().getClazz().getId();
			// The push tag is set only for type 1 users, and only when both a school and a class
			// exist.
			if (AppConstants.currentUser.getType() == TYPE_STUDENT) {
				XGPushManager.setTag(LodingActivity.this, tag);
			}
		}
		// MainStudentActivity is opened whatever the user type is.
		openActivityAndFinish(MainStudentActivity.class);
	}

	private void openActivityAndFinish(Class<?> classes) {
		// Opens the target and closes the splash, so Back does not return to it.
		switchToActivity(classes);
		finish();
	}

}
