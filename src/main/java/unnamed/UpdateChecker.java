/*
 * The version check runs in three hops: checkUpdate fetches the version JSON on an OkHttp worker
 * thread, posts the parsed fields to the main looper, and onVersion decides whether to show the
 * dialog. Only a tap on the confirm button starts download, and only a successful DownloadCallback
 * reaches install. The class keeps no state between checks besides the context and the main-thread
 * handler.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.gartenix.biqin.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the server for the latest version (version.php: {"versionCode","versionName","url",
 * "desc","force"}) and, when its versionCode is above the installed one, offers the update in a
 * dialog. Accepting downloads the APK into the cache directory and opens the installer. With
 * force = 1 the dialog cannot be declined.
 */
public class UpdateChecker {

	private static final String APK_TYPE = "application/vnd.android.package-archive";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public UpdateChecker(Context context) {
		this.context = context;
	}

	public void checkUpdate(String versionUrl) {
		Request request = new Request.Builder().url(versionUrl).get().build();
		ApiClient.getHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Logger2.error("版本检查失败 " + e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read before the status check so it is consumed on every path. A
				// missing body becomes "", which fails parsing below and is only logged.
				String body = response.body() != null ? response.body().string() : "";
				if (!response.isSuccessful()) {
					Logger2.error("版本检查失败 HTTP " + response.code());
					return;
				}
				try {
					final JSONObject json = new JSONObject(body.trim());
					// OkHttp calls back on its own threads, so the dialog is built on the main
					// looper instead.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// A missing versionCode reads as 0. force counts only when it equals
							// 1: a missing force, or force 2, gives a dialog that can be declined.
							onVersion(json.optInt("versionCode", 0), json.optString("versionName"),
									json.optString("url"), json.optString("desc"), json.optInt("force", 0) == 1);
						}
					});
				} catch (JSONException e) {
					Logger2.error("版本信息无法解析 " + e.getMessage());
				}
			}
		});
	}

	private void onVersion(final int versionCode, String versionName, final String url, String desc, boolean force) {
		// Example: the server says 13 and the installed code is 12, so the dialog shows; at 12 or
		// below nothing happens. optString gives "" for a missing url, so the length test catches
		// that case.
		if (versionCode <= FileUtil.getVersionCode(context) || url == null || url.length() == 0) {
			return;
		}
		// A dialog cannot be attached to an activity that is already finishing.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		final CommonDialog dialog = new CommonDialog(context);
		dialog.setTitleText("发现新版本 " + versionName);
		dialog.setMessageText(desc);
		dialog.setConfirmText("立即更新");
		// A forced update ignores both the back key and touches outside the dialog.
		dialog.setCancelable(!force);
		dialog.setCanceledOnTouchOutside(!force);
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				download(url, versionCode);
			}
		});
		dialog.show();
		if (force) {
			// the views exist once the dialog is shown
			dialog.hideView(R.id.tv_dialog_cancel);
		}
	}

	private void download(String url, int versionCode) {
		// The name carries the version, e.g. biqin_13.apk. A file left from an earlier attempt is
		// removed so the download starts empty.
		File apk = new File(FileUtil.getCacheDirPath(context), "biqin_" + versionCode + ".apk");
		if (apk.exists()) {
			apk.delete();
		}
		ToastUtils2.show(context, "正在下载新版本");
		Request request = new Request.Builder().url(url).get().build();
		// Only success and failure act here; begin, start and progress are ignored.
		ApiClient.getHttpClient().newCall(request).enqueue(new DownloadCallback(apk, new ProgressResponseBody.ProgressListener() {
			@Override
			public void onBegin() {
			}

			@Override
			public void onStart(long totalSize) {
			}

			@Override
			public void onSuccess(File file) {
				install(file);
			}

			@Override
			public void onFailure() {
				ToastUtils2.show(context, "新版本下载失败");
			}

			@Override
			public void onProgress(long byteReaded) {
			}
		}));
	}

	/** Opens the system installer on the downloaded APK. */
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The context need not be an Activity, and starting an activity from any other context
		// requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// file: uris may not leave the app from Android 7 on
				uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
				// The installer can read the content uri only with this grant.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				uri = Uri.fromFile(apk);
			}
			intent.setDataAndType(uri, APK_TYPE);
			context.startActivity(intent);
		} catch (RuntimeException e) {
			Logger2.error("无法打开安装程序 " + e.getMessage());
			ToastUtils2.show(context, "新版本已下载：" + apk.getAbsolutePath());
		}
	}
}
