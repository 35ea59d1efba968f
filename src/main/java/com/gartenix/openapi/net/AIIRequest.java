package com.gartenix.openapi.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.gartenix.openapi.model.RequestQuery;
import com.gartenix.openapi.net.annotation.CacheCallBack;
import com.gartenix.openapi.packet.Request;
import com.gartenix.openapi.packet.Response;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.ApiResponseHandler;
import unnamed.CacheMode;
import unnamed.CacheStore;
import unnamed.DensityUtil;
import unnamed.FileUtil;
import unnamed.JsonMapper;
import unnamed.Logger2;
import unnamed.RequestOptions;
import unnamed.ResponseCallback;

/**
 * Packet-style API client. send(request, target, ...) posts the packet's query under the
 * packet's namespace (same wire format as ApiClient) and reports to the target's public methods
 * onStart(int), onSuccess(XxxResponse,int), onFailure(int), onFinish(int), onCache(XxxResponse,int),
 * onLoginOut(int), onOptionFast(int,int) through ApiResponseHandler, on the main thread.
 */
public class AIIRequest {

	/** Requests in flight: request key -> target. */
	public static SparseArray<Object> requestSparse = new SparseArray<Object>() {
		@Override
		public synchronized Object get(int key) {
			return super.get(key);
		}

		@Override
		public synchronized void put(int key, Object value) {
			super.put(key, value);
		}

		@Override
		public synchronized void remove(int key) {
			super.remove(key);
		}
	};

	private final Context context;
	private final String apiUrl;
	private final ApiClient queryClient;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RequestOptions options = new RequestOptions();

	public AIIRequest(Context context, String apiUrl) {
		this.context = context;
		this.apiUrl = apiUrl;
		this.queryClient = new ApiClient(context, apiUrl);
	}

	/** Prompts (error toast, login screen, network hint) used for the following requests. */
	public void setResponseControl(RequestOptions options) {
		this.options = options;
	}

	/** The response class is the request's class with its trailing "Request" made "Response". */
	public void send(Request request, Object target, int requestId) {
		send(request, target, responseClassOf(request.getClass()), requestId);
	}

	public void send(Request request, Object target, Class<?> responseClass, int requestId) {
		String q = ApiClient.toJson(request.getQuery());
		sendPacket(request.getNamespace(), q, request.getCacheMode(), target, responseClass, requestId);
	}

	/** Query style, as ApiClient.send. */
	public <T> void send(RequestQuery query, ResponseCallback<T> callback) {
		queryClient.send(query, callback);
	}

	/**
	 * Uploads files (File values; a String value becomes a text part) as multipart under the
	 * namespace "UploadFiles" (see ApiClient.buildUpload).
	 */
	public void sendFiles(LinkedHashMap<String, Object> files, Object target, Class<?> responseClass, int requestId) {
		ApiResponseHandler responseHandler = newHandler(target, responseClass, requestId, 0);
		ApiClient.getHttpClient().newCall(ApiClient.buildUpload(apiUrl, files)).enqueue(responseHandler);
	}

	/** Asks the server for a session, sending the push device token ("Session", q {deviceToken}). */
	public void requestSession(Context context, AIIRequest client, int requestId) {
		JSONObject q = new JSONObject();
		try {
			q.put("deviceToken", DensityUtil.getString(context, "deviceToken"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		client.sendPacket("Session", q.toString(), CacheMode.NONE, client, Response.class, requestId);
	}

	/**
	 * The answer to requestSession, whose target is the client itself. Its session is already
	 * kept, as every answer's is (SessionKeeper).
	 */
	public void onSuccess(Response response, int requestId) {
	}

	/**
	 * Reads the latest version from ApiConfig.versionUrl
	 * ({"versionCode","versionName","url","desc","force"}) and logs when it is newer than the
	 * installed one. The update itself is offered by UpdateChecker.
	 */
	public void checkVersion() {
		okhttp3.Request request = new okhttp3.Request.Builder().url(ApiConfig.versionUrl).get().build();
		ApiClient.getHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Logger2.error("版本检查失败 " + e.getMessage());
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response) throws IOException {
				String body = response.body() != null ? response.body().string() : "";
				if (response.code() != 200) {
					return;
				}
				try {
					JSONObject json = new JSONObject(body.substring(Math.max(0, body.indexOf('{'))));
					int versionCode = json.optInt("versionCode", 0);
					if (versionCode > FileUtil.getVersionCode(context)) {
						Logger2.info("新版本 " + json.optString("versionName") + " (" + versionCode + "): "
								+ json.optString("url") + (json.optInt("force", 0) == 1 ? " 强制更新" : ""));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// ---------------------------------------------------------------------------------------

	private void sendPacket(String namespace, String q, CacheMode cacheMode, final Object target,
			final Class<?> responseClass, final int requestId) {
		int requestKey = (namespace + q + requestId).hashCode();
		// the same request of the same target is still under way: its answer will serve
		if (requestSparse.get(requestKey) == target) {
			return;
		}
		requestSparse.put(requestKey, target);
		ApiResponseHandler responseHandler = newHandler(target, responseClass, requestId, requestKey);
		String cacheKey = ApiClient.cacheKey(namespace, q);
		responseHandler.setCacheKey(cacheKey);
		responseHandler.setCacheMode(cacheMode);
		if (cacheMode != null && cacheMode != CacheMode.NONE) {
			deliverCache(cacheKey, target, responseClass, requestId);
		}
		Call call = ApiClient.getHttpClient().newCall(ApiClient.buildPost(apiUrl, namespace, q));
		call.enqueue(new SessionKeeper(responseHandler, requestKey));
	}

	/** Builds the handler; its constructor calls the target's onStart. */
	private ApiResponseHandler newHandler(Object target, Class<?> responseClass, int requestId, int requestKey) {
		ApiResponseHandler.ErrorCodeListener errorListener = null;
		if (target instanceof ApiResponseHandler.ErrorCodeListener) {
			errorListener = (ApiResponseHandler.ErrorCodeListener) target;
		}
		ApiResponseHandler responseHandler = new ApiResponseHandler(context, target, responseClass, errorListener,
				requestId, requestKey);
		responseHandler.setConfig(options);
		return responseHandler;
	}

	/** Posts the stored copy of this request's answer to the target's onCache, if both exist. */
	private void deliverCache(String cacheKey, final Object target, Class<?> responseClass, final int requestId) {
		String text = new CacheStore(context).get(cacheKey);
		if (TextUtils.isEmpty(text)) {
			return;
		}
		final Method onCache;
		try {
			onCache = target.getClass().getMethod("onCache", responseClass, int.class);
		} catch (NoSuchMethodException e) {
			return;
		}
		final Object data;
		try {
			CacheCallBack annotation = onCache.getAnnotation(CacheCallBack.class);
			data = annotation != null ? JsonMapper.fromJson(text, responseClass, annotation.combinationType())
					: JsonMapper.fromJson(text, responseClass);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					onCache.invoke(target, data, requestId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Keeps any non-empty "session" of the answer, then hands the answer to the handler. */
	private class SessionKeeper implements Callback {
		private final ApiResponseHandler responseHandler;
		private final int requestKey;

		SessionKeeper(ApiResponseHandler responseHandler, int requestKey) {
			this.responseHandler = responseHandler;
			this.requestKey = requestKey;
		}

		@Override
		public void onFailure(Call call, IOException e) {
			responseHandler.onFailure(call, e);
		}

		@Override
		public void onResponse(Call call, okhttp3.Response response) throws IOException {
			if (response.code() == 200 && response.body() != null) {
				// peek leaves the body for the handler to read
				String text;
				try {
					text = response.peekBody(Long.MAX_VALUE).string();
				} catch (IOException e) {
					requestSparse.remove(requestKey);
					responseHandler.onFailure(call, e);
					return;
				}
				int start = text.indexOf('{');
				if (start >= 0) {
					try {
						final String session = new JSONObject(text.substring(start)).optString("session");
						handler.post(new Runnable() {
							@Override
							public void run() {
								ApiClient.keepSession(context, session);
							}
						});
					} catch (JSONException e) {
						// the handler reports the bad answer
					}
				}
			}
			try {
				responseHandler.onResponse(call, response);
			} finally {
				// also when reading the answer failed, so the request can be sent again
				requestSparse.remove(requestKey);
			}
		}
	}

	private static Class<?> responseClassOf(Class<?> requestClass) {
		String name = requestClass.getName().replaceFirst("Request$", "Response");
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			Logger2.error("no response class " + name);
			return Response.class;
		}
	}
}
