package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gartenix.openapi.model.RequestQuery;
import com.gartenix.openapi.model.ResponseQuery;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query-style API client: sends a RequestQuery to the API URL and reports to a ResponseCallback
 * on the main thread.
 * <p>
 * Wire format (shared with AIIRequest): one POST to the API URL with a JSON body
 * {"namespace","session","timestamp","sign","q"}; the answer is
 * {"namespace","session","q":{"status","desc","timestamp",...}}. Status 0 is success. Any
 * non-empty "session" in an answer is kept as the current session.
 * <p>
 * Caching: every answer with status 0 is stored under namespace + "_" + md5(q); a stored copy
 * is handed to onCacheSuccess right after onStart, before the network answer.
 */
public class ApiClient {

	public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
	public static final String UPLOAD_NAMESPACE = "UploadFiles";

	private static OkHttpClient httpClient;

	private final Context context;
	private final String apiUrl;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ApiClient(Context context, String apiUrl) {
		this.context = context;
		this.apiUrl = apiUrl;
	}

	public <T> void request(RequestQuery query, ResponseCallback<T> callback) {
		request(query, callback, 0);
	}

	public <T> void request(RequestQuery query, ResponseCallback<T> callback, int requestId) {
		String namespace = query.getNamespace();
		String q = toJson(query);
		String cacheKey = cacheKey(namespace, q);
		callback.onStart(requestId);
		boolean cacheDelivered = deliverCache(callback, cacheKey, requestId);
		QueryCallback<T> queryCallback = new QueryCallback<T>(callback, namespace, cacheKey, cacheDelivered, requestId);
		// a query without id asks for the signed-in user's own data
		queryCallback.forCurrentUser = query.getId() <= 0;
		getHttpClient().newCall(buildPost(apiUrl, namespace, q)).enqueue(queryCallback);
	}

	public <T> void send(RequestQuery query, ResponseCallback<T> callback) {
		request(query, callback, 0);
	}

	public <T> void send(RequestQuery query, ResponseCallback<T> callback, int requestId) {
		request(query, callback, requestId);
	}

	public <T> void sendRequest(RequestQuery query, ResponseCallback<T> callback) {
		request(query, callback, 0);
	}

	public <T> void sendRequest(RequestQuery query, ResponseCallback<T> callback, int requestId) {
		request(query, callback, requestId);
	}

	/** Uploads the files as multipart (see buildUpload); nothing is cached. */
	public <T> void uploadFiles(LinkedHashMap<String, File> files, ResponseCallback<T> callback, int requestId) {
		callback.onStart(requestId);
		getHttpClient().newCall(buildUpload(apiUrl, files))
				.enqueue(new QueryCallback<T>(callback, UPLOAD_NAMESPACE, null, false, requestId));
	}

	// ---------------------------------------------------------------------------------------
	// Shared by ApiClient and AIIRequest

	public static synchronized OkHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.writeTimeout(30, TimeUnit.SECONDS)
					.build();
		}
		return httpClient;
	}

	/** JSON of a query or entity ("{}" when it cannot be written). */
	public static String toJson(Object object) {
		if (object == null) {
			return "{}";
		}
		try {
			return JsonMapper.toJson(object);
		} catch (Exception e) {
			e.printStackTrace();
			return "{}";
		}
	}

	/**
	 * Cache key of a request: namespace + "_" + md5(signed-in user's id + q), so that one user's
	 * answers never serve the next user of the phone.
	 */
	public static String cacheKey(String namespace, String q) {
		long userId = AppConstants.currentUser == null ? 0 : AppConstants.currentUser.getId();
		return namespace + "_" + EncodeUtil.encode(userId + q);
	}

	/** The request envelope {"namespace","session","timestamp","sign","q"}. */
	public static String buildEnvelope(String namespace, String q) {
		String timestamp = String.valueOf(System.currentTimeMillis());
		JSONObject envelope = new JSONObject();
		try {
			envelope.put("namespace", namespace == null ? "" : namespace);
			envelope.put("session", FileUtil.sessionId == null ? "" : FileUtil.sessionId);
			envelope.put("timestamp", timestamp);
			envelope.put("sign", RequestSigner.sign(timestamp));
			envelope.put("q", new JSONObject(q));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return envelope.toString();
	}

	/** POST {apiUrl} with the envelope as a JSON body. */
	public static Request buildPost(String apiUrl, String namespace, String q) {
		String body = buildEnvelope(namespace, q);
		Logger2.debug(apiUrl + " " + body);
		return new Request.Builder().url(apiUrl).post(RequestBody.create(JSON_TYPE, body)).build();
	}

	/**
	 * POST {apiUrl} as multipart/form-data: text parts namespace ("UploadFiles"), session,
	 * timestamp and sign, then one part per entry: a file part named by the key (leading "/"
	 * removed, also used as the file name), or a text part for a String value.
	 */
	public static Request buildUpload(String apiUrl, Map<String, ?> files) {
		String timestamp = String.valueOf(System.currentTimeMillis());
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("namespace", UPLOAD_NAMESPACE)
				.addFormDataPart("session", FileUtil.sessionId == null ? "" : FileUtil.sessionId)
				.addFormDataPart("timestamp", timestamp)
				.addFormDataPart("sign", RequestSigner.sign(timestamp));
		for (Map.Entry<String, ?> entry : files.entrySet()) {
			String name = entry.getKey();
			while (name.startsWith("/")) {
				name = name.substring(1);
			}
			Object value = entry.getValue();
			if (value instanceof File) {
				File file = (File) value;
				String type = URLConnection.guessContentTypeFromName(file.getName());
				if (type == null) {
					type = "application/octet-stream";
				}
				builder.addFormDataPart(name, name, RequestBody.create(MediaType.parse(type), file));
			} else if (value != null) {
				builder.addFormDataPart(name, value.toString());
			}
		}
		return new Request.Builder().url(apiUrl).post(builder.build()).build();
	}

	/** Keeps a non-empty session from an answer: FileUtil.sessionId and pref "sessonId". */
	public static void keepSession(Context context, String session) {
		if (TextUtils.isEmpty(session) || "null".equals(session)) {
			return;
		}
		FileUtil.sessionId = session;
		if (context != null) {
			DensityUtil.putString(context, "sessonId", session);
		}
	}

	// ---------------------------------------------------------------------------------------

	/** Posts the cached copy (if any) to onCacheSuccess; true when there was one. */
	private <T> boolean deliverCache(final ResponseCallback<T> callback, String cacheKey, final int requestId) {
		if (cacheKey == null) {
			return false;
		}
		String text = new CacheStore(context).get(cacheKey);
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		final T data;
		try {
			data = parse(new JSONObject(text), callback.getDataType());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onCacheSuccess(data, requestId);
			}
		});
		return true;
	}

	/** The answer as T: only "q" for a ResponseQuery type, else the whole envelope. */
	@SuppressWarnings("unchecked")
	private static <T> T parse(JSONObject envelope, Class<?> type) throws Exception {
		if (ResponseQuery.class.isAssignableFrom(type)) {
			JSONObject q = envelope.optJSONObject("q");
			return (T) JsonMapper.fromJson(q != null ? q : new JSONObject(), type);
		}
		return (T) JsonMapper.fromJson(envelope, type);
	}

	/** Side effects of the statuses the network layer handles itself (as ApiResponseHandler). */
	private void handleStatus(int status) {
		switch (status) {
			case 1107:
				context.sendBroadcast(new Intent(BroadcastActions.LOGOUT));
			case 1100:
			case 1103:
			case 1106:
			case 1012:
				Intent intent = new Intent(BroadcastActions.LOGIN);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				if (intent.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	private class QueryCallback<T> implements Callback {
		private final ResponseCallback<T> callback;
		private final String namespace;
		private final String cacheKey;
		private final boolean cacheDelivered;
		private final int requestId;
		boolean forCurrentUser;

		QueryCallback(ResponseCallback<T> callback, String namespace, String cacheKey, boolean cacheDelivered,
				int requestId) {
			this.callback = callback;
			this.namespace = namespace;
			this.cacheKey = cacheKey;
			this.cacheDelivered = cacheDelivered;
			this.requestId = requestId;
		}

		@Override
		public void onFailure(Call call, final IOException e) {
			e.printStackTrace();
			handler.post(new Runnable() {
				@Override
				public void run() {
					String message = "请检查您的网络";
					callback.onNoNetwork(message, requestId);
					callback.onNetworkError(message, requestId);
					callback.onFailure(message, -1, requestId);
					if (!cacheDelivered) {
						deliverCacheNow();
					}
					callback.onFinish(requestId);
				}
			});
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			final int code = response.code();
			String body = response.body() != null ? response.body().string() : "";
			Logger2.debug(body);
			if (code != 200) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure("服务器异常(" + code + ")", code, requestId);
						if (!cacheDelivered) {
							deliverCacheNow();
						}
						callback.onFinish(requestId);
					}
				});
				return;
			}
			// text before the first "{" (BOM, notices) is dropped, as ApiResponseHandler does
			int start = body.indexOf('{');
			if (start > 0) {
				body = body.substring(start);
			}
			final String text = body;
			JSONObject envelope;
			T parsed;
			try {
				envelope = new JSONObject(text);
				parsed = parse(envelope, callback.getDataType());
			} catch (Exception e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure("服务器数据异常", code, requestId);
						callback.onFinish(requestId);
					}
				});
				return;
			}
			final T data = parsed;
			final String session = envelope.optString("session");
			JSONObject q = envelope.optJSONObject("q");
			final int status = q != null ? q.optInt("status", -1) : -1;
			final String desc = q != null ? q.optString("desc") : "";
			final String timestamp = q != null ? q.optString("timestamp") : "";
			final long userId = q != null && q.optJSONObject("user") != null
					? q.optJSONObject("user").optLong("id") : 0;
			handler.post(new Runnable() {
				@Override
				public void run() {
					keepSession(context, session);
					if (status == 0) {
						if (cacheKey != null) {
							DensityUtil.putString(context, cacheKey + "timestamp" + BroadcastActions.userId, timestamp);
							DensityUtil.putString(context, cacheKey + "namespace", namespace);
							new CacheStore(context).put(cacheKey, text);
						}
						if ("UserDetails".equalsIgnoreCase(namespace) && forCurrentUser && userId > 0) {
							BroadcastActions.userId = userId;
							UserSession.saveUser(FileUtil.getDir(context));
						}
						callback.onSuccess(data, requestId);
					} else {
						handleStatus(status);
						if (status == 1020 && !cacheDelivered) {
							deliverCacheNow();
						}
						callback.onError(desc, status, requestId);
					}
					callback.onFinish(requestId);
				}
			});
		}

		/** Hands the cached copy (if any) to onCacheSuccess at once; main thread only. */
		private void deliverCacheNow() {
			if (cacheKey == null) {
				return;
			}
			String text = new CacheStore(context).get(cacheKey);
			if (TextUtils.isEmpty(text)) {
				return;
			}
			try {
				T data = parse(new JSONObject(text), callback.getDataType());
				callback.onCacheSuccess(data, requestId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
