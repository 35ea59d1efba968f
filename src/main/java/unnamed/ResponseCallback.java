package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of one ApiClient request, always called on the main thread. T is read from the
 * anonymous subclass's type argument: a ResponseQuery subtype receives only the "q" member of
 * the response, any other type (a Response packet) the whole envelope.
 * <p>
 * Order: onStart, then onCacheSuccess/onCache when a cached copy exists, then onSuccess (status
 * 0) or onError (other status) or onFailure (network error or HTTP status other than 200),
 * and onFinish last.
 */
public class ResponseCallback<T> {

	/** Statuses the network layer handles itself (login prompt, cache, ...): no error toast. */
	private static final int[] SILENT_STATUS = {1002, 1012, 1020, 1021, 1100, 1103, 1106, 1107};

	protected Context context;
	protected Dialog progressDialog;
	private boolean showProgress;
	private boolean showError = true;

	/** Shows a progress dialog of its own while the request runs. */
	public ResponseCallback(Context context) {
		this(context, true);
	}

	/** showProgress false: no progress dialog. */
	public ResponseCallback(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}

	/** Shows the given dialog while the request runs. */
	public ResponseCallback(Context context, Dialog progressDialog) {
		this(context, progressDialog, true);
	}

	/** showError false: error messages are not toasted. */
	public ResponseCallback(Context context, Dialog progressDialog, boolean showError) {
		this.context = context;
		this.progressDialog = progressDialog;
		this.showProgress = progressDialog != null;
		this.showError = showError;
	}

	/** The class T of the subclass's ResponseCallback&lt;T&gt;; Object when it is not given. */
	public Class<?> getDataType() {
		Type type = getClass().getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (arg instanceof Class) {
				return (Class<?>) arg;
			}
			if (arg instanceof ParameterizedType) {
				return (Class<?>) ((ParameterizedType) arg).getRawType();
			}
		}
		return Object.class;
	}

	public void onStart(int requestId) {
		if (!showProgress) {
			return;
		}
		if (progressDialog == null && context instanceof Activity) {
			progressDialog = LoadingProgressDialog.create(context);
		}
		if (progressDialog != null && !progressDialog.isShowing()
				&& !(context instanceof Activity && ((Activity) context).isFinishing())) {
			progressDialog.show();
		}
	}

	public void onSuccess(T data, int requestId) {
	}

	/** A cached copy of the response; by default handed to onCache. */
	public void onCacheSuccess(T data, int requestId) {
		onCache(data, requestId);
	}

	public void onCache(T data, int requestId) {
	}

	/** The server answered with a status other than 0. */
	public void onError(String message, int status, int requestId) {
		onError(message, status);
	}

	public void onError(String message, int status) {
		for (int silent : SILENT_STATUS) {
			if (silent == status) {
				return;
			}
		}
		if (showError) {
			ToastUtils2.show(context, message);
		}
	}

	/** The request failed: code is the HTTP status, or -1 when no answer arrived. */
	public void onFailure(String message, int code, int requestId) {
		onFailure(message, requestId);
	}

	public void onFailure(String message, int requestId) {
		if (showError) {
			ToastUtils2.show(context, message);
		}
	}

	/** No connection could be made. */
	public void onNoNetwork(String message, int requestId) {
	}

	/** The connection failed (no answer). */
	public void onNetworkError(String message, int requestId) {
	}

	public void onFinish(int requestId) {
		dismissProgress();
	}

	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
