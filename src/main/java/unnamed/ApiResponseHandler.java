/*
 * Bridges an OkHttp callback to a target object whose onStart, onSuccess, onFailure, onFinish,
 * onCache, onLoginOut and onOptionFast methods are found by reflection. onResponse and onFailure
 * run on OkHttp's thread: they trim the body, parse it into dataClass and post a message to a
 * main-looper Handler. The Handler then runs handleResponse or handleFailure, so target callbacks
 * other than onStart run on the main thread. handleResponse dispatches on the Response query
 * status to login prompts, error listeners, the cache store or the session and user stores.
 * handleFailure falls back to the cached text under cacheKey, and RequestOptions decides which
 * toasts and prompts appear.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.gartenix.openapi.model.ResponseQuery;
import com.gartenix.openapi.net.AIIRequest;
import com.gartenix.openapi.net.annotation.CacheCallBack;
import com.gartenix.openapi.net.annotation.SuccessCallBack;
import com.gartenix.openapi.packet.Response;

import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseHandler implements okhttp3.Callback {
    private Context context;
    /**
     * Used for the status-0 write and the status-1020 read; handleFailure builds its own
     * CacheStore for its read.
     */
    private CacheStore cacheStore;
    private Object target;
    private Method onStartMethod;
    private Method onFailureMethod;
    private Method onFinishMethod;
    private Method onCacheMethod;
    private Method onOptionFastMethod;
    private Method onLoginOutMethod;
    private Method onSuccessMethod;
    /**
     * Passed to every target callback and to ErrorCodeListener. A value of -1 keeps a Session
     * response from persisting the session id.
     */
    private int requestId;
    private ErrorCodeListener errorListener;
    /**
     * Only gates the cache write on status 0. The read paths check cacheKey alone, so a cached
     * entry is still used when the mode is NONE.
     */
    private CacheMode cacheMode;
    private String cacheKey;
    private Class<?> dataClass;
    private RequestOptions config;
    /**
     * Taken from a SuccessCallBack or CacheCallBack annotation on the target method. When present
     * it is passed to JsonMapper as a third argument.
     */
    private JsonStyle successType;
    private JsonStyle cacheType;
    /**
     * Used only as the key removed from AIIRequest.requestSparse once the call completes or fails.
     */
    private int requestKey;

    /**
     * Until a config is set, every config check below fails, so no network hint, login screen or
     * error toast is shown.
     */
    public void setConfig(RequestOptions config) {
        this.config = config;
    }

    /**
     * Resolves each callback once and stores it. A method that is not found leaves its field null,
     * and each later call site skips a null method.
     */
    public ApiResponseHandler(Context context, Object target, Class<?> dataClass, ErrorCodeListener listener, int requestId, int requestKey) {
        this.context = context;
        this.requestId = requestId;
        this.requestKey = requestKey;
        this.errorListener = listener;
        cacheStore = new CacheStore(context);
        this.target = target;
        this.requestId = requestId;
        this.dataClass = dataClass;
        try {
            this.onFailureMethod = target.getClass().getMethod("onFailure", int.class);
        } catch (NoSuchMethodException e) {
        }
        try {
            // getMethod matches parameter types exactly, so onSuccess and onCache are found only
            // when declared with dataClass itself plus an int.
            this.onSuccessMethod = target.getClass().getMethod("onSuccess", new Class<?>[]{dataClass, int.class});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            this.onStartMethod = target.getClass().getMethod("onStart", int.class);
        } catch (NoSuchMethodException e) {
        }
        try {
            this.onFinishMethod = target.getClass().getMethod("onFinish", int.class);
        } catch (NoSuchMethodException e) {
        }
        try {
            this.onLoginOutMethod = target.getClass().getMethod("onLoginOut", int.class);
        } catch (NoSuchMethodException e) {
        }
        try {
            this.onOptionFastMethod = target.getClass().getMethod("onOptionFast", int.class, int.class);
        } catch (NoSuchMethodException e) {
        }
        try {
            this.onCacheMethod = target.getClass().getMethod("onCache", dataClass, int.class);
        } catch (NoSuchMethodException e) {
        }
        // Annotations are read here once, and onResponse and the cache paths reuse the stored
        // combination types.
        if (this.onSuccessMethod != null) {
            SuccessCallBack m = onSuccessMethod.getAnnotation(SuccessCallBack.class);
            if (m != null) successType = m.combinationType();
        }
        if (this.onCacheMethod != null) {
            CacheCallBack m = onCacheMethod.getAnnotation(CacheCallBack.class);
            if (m != null) cacheType = m.combinationType();
        }
        // Runs synchronously on the constructing thread, not through the main-thread Handler.
        if (onStartMethod != null)
            try {
                onStartMethod.invoke(target, requestId);
            } catch (Exception e) {
                System.out.println("start");
            }

    }

    /**
     * Leaves no error listener and uses 0 for both the request id and the request key.
     */
    public ApiResponseHandler(Context context, Object target, Class<?> dataClass) {
        this(context, target, dataClass, null, 0, 0);
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setRequestKey(int requestKey) {
        this.requestKey = requestKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }


    public void setErrorListener(ErrorCodeListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Message codes: 1 carries the parsed body to handleResponse, 2 is a transport or HTTP
     * failure, and 3 is a parse failure.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                handleResponse(msg.obj);
            } else if (msg.what == 2) {
                handleFailure();
            } else if (msg.what == 3) {
                if (onFailureMethod != null) {
                    try {
                        onFailureMethod.invoke(target, requestId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (onFinishMethod != null) {
                    try {
                        onFinishMethod.invoke(target, requestId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger2.error("服务器数据异常");
            }
            return false;
        }
    });


    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        e.printStackTrace();
        AIIRequest.requestSparse.remove(requestKey);
        handler.sendEmptyMessage(2);
    }


    @Override
    public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
        // Reads the whole body as text on OkHttp's thread.
        String data = response.body().string();
        Logger2.debug(data);
        // Drops any prefix before the first brace: "cb({\"a\":1}" becomes "{\"a\":1}". Leading
        // whitespace before a brace is kept, and text with no brace passes through unchanged.
        if (!data.trim().startsWith("{")) {
            int index = data.indexOf("{");
            if (index != -1) {
                data = data.substring(index);
            }
        }

        AIIRequest.requestSparse.remove(requestKey);
        // Only 200 counts as success. Any other code, including other 2xx codes, goes to the
        // failure path with its cache fallback.
        if (response.code() == 200) {
            // String targets get the trimmed raw text, with no JSON parsing.
            if (dataClass == String.class) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = data;
                handler.sendMessage(msg);
                return;
            }
            try {
                Object t = null;
                if (successType != null) {
                    t = JsonMapper.fromJson(data, dataClass, successType);
                } else {
                    t = JsonMapper.fromJson(data, dataClass);
                }
                Message msg = new Message();

                msg.what = 1;
                msg.obj = t;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                // Parse errors are reported with code 3, so the cached copy is not consulted.
                handler.sendEmptyMessage(3);
            }

        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Order: onFailure, then the optional network toast, then onCache from the stored text, with
     * onFinish always last.
     */
    private void handleFailure() {
        if (this.onFailureMethod != null) {
            try {
                this.onFailureMethod.invoke(target, requestId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.config != null && config.getShowNetworkHint() && context != null) {
            ToastUtils2.show(context, "请检查您的网络");
        }

        if (context != null) {

            if (cacheKey != null) {
                // A non-empty string is needed; an empty or missing entry skips onCache entirely.
                String data = new CacheStore(context).get(cacheKey);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        if (dataClass.equals(String.class)) {
                            this.onCacheMethod.invoke(target, data, requestId);
                        } else {
                            // For ResponseQuery types, only the "q" member of the cached JSON is
                            // parsed. A missing "q" gives optString's empty string, and unparsable
                            // JSON leaves data unchanged.
                            if (ResponseQuery.class.isAssignableFrom(dataClass)) {
                                try {
                                    JSONObject json = new JSONObject(data);
                                    if (target != null) {
                                        data = json.optString("q");
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            Object t = null;
                            try {
                                if (cacheType != null) {
                                    t = JsonMapper.fromJson(data, dataClass, cacheType);
                                } else {
                                    t = JsonMapper.fromJson(data, dataClass);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A parse error leaves t null, so onCache is skipped but onFinish
                            // still runs.
                            if (t != null)
                                this.onCacheMethod.invoke(target, t, requestId);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (this.onFinishMethod != null) {
            try {
                this.onFinishMethod.invoke(target, requestId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * onFinish fires before onSuccess here, the reverse of the failure path. Status handling below
     * runs after both.
     */
    private void handleResponse(Object obj) {
        if (this.onFinishMethod != null) {
            try {
                this.onFinishMethod.invoke(target, requestId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.onSuccessMethod != null) {
            try {
                this.onSuccessMethod.invoke(target, obj, requestId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Response response = null;
        // Status dispatch applies only when the parsed object is a Response. String bodies and
        // other types stop after onSuccess.
        if (com.gartenix.openapi.packet.Response.class.isAssignableFrom(obj.getClass())) {
            response = (com.gartenix.openapi.packet.Response) obj;
        }

        if (response != null) {
            switch (response.getQuery().getStatus()) {
                // With no break, 1107 broadcasts LOGOUT and then also gets the login prompt and
                // onLoginOut of 1100, 1103 and 1106.
                case 1107:
                    if (context != null) {
                        Intent intent = new Intent(BroadcastActions.LOGOUT);
                        context.sendBroadcast(intent);
                    }
                case 1100:
                case 1103:
                case 1106:
                    if (this.config != null && config.getShowLoginPrompt() && context != null) {
                        Intent intent = new Intent(BroadcastActions.LOGIN);
                        // The new-task flag lets startActivity work from a non-Activity context
                        // such as the application context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                    if (this.onLoginOutMethod != null) {
                        try {
                            this.onLoginOutMethod.invoke(target, requestId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1002:
                    if (errorListener != null) errorListener.onErrorCode(requestId);
                    break;
                // Does what 1100 does, but its login intent has no new-task flag, and it also
                // notifies errorListener.
                case 1012:
                    if (this.config != null && config.getShowLoginPrompt() && context != null) {
                        context.startActivity(new Intent(BroadcastActions.LOGIN));
                    }

                    if (this.onLoginOutMethod != null) {
                        try {
                            this.onLoginOutMethod.invoke(target, requestId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (errorListener != null) errorListener.onErrorCode(requestId);
                    break;
                // Despite onSuccess having already run, also delivers the cached copy through
                // onCache, using the same "q" extraction as handleFailure.
                case 1020:
                    if (context != null && cacheKey != null) {
                        String data = cacheStore.get(cacheKey);
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                if (dataClass.equals(String.class)) {
                                    this.onCacheMethod.invoke(target, data, requestId);
                                    // Returns right after onCache for String types, with no
                                    // further status handling.
                                    return;
                                }
                                if (ResponseQuery.class.isAssignableFrom(dataClass)) {
                                    try {
                                        JSONObject json = new JSONObject(data);
                                        if (target != null) {
                                            data = json.optString("q");
                                        }
                                    } catch (JSONException e) {
                                    }

                                }
                                Object t = null;

                                try {
                                    if (cacheType != null) {

                                        t = JsonMapper.fromJson(data, dataClass, cacheType);
                                    } else {
                                        t = JsonMapper.fromJson(data, dataClass);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (t != null)
                                    this.onCacheMethod.invoke(target, t, requestId);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // Passes the constant 1 as the explain argument of onOptionFast.
                case 1021:
                    if (this.onOptionFastMethod != null) {
                        try {
                            this.onOptionFastMethod.invoke(target, 1, requestId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // A successful status stores the timestamp, namespace and body for cacheKey when
                // caching is on, then handles the Session and UserDetails namespaces.
                case 0:
                    String timestamp = response.getQuery().getTimestamp();
                    String namespace = response.getNamespace();
                    //若返回的数据则执行缓存

                    if (cacheMode != null && cacheMode != CacheMode.NONE && context != null && cacheKey != null) {
                        // The timestamp key ends with the current userId, so it is kept per user,
                        // while the namespace key is not.
                        DensityUtil.putString(context, cacheKey + "timestamp" + BroadcastActions.userId, timestamp);
                        DensityUtil.putString(context, cacheKey + "namespace", namespace);
                        // Stores obj.toString(), which the cache readers parse back as JSON. They
                        // extract "q" for ResponseQuery types.
                        cacheStore.put(cacheKey, obj.toString());
                    }

                    // The session id is always kept in memory but persisted only when there is a
                    // context and requestId is not -1. The break skips the UserDetails check.
                    if (response.getNamespace().equals("Session")) {
                        FileUtil.sessionId = response.getSession();
                        if (context != null && requestId != -1) {
                            DensityUtil.putString(context, "sessonId", response.getSession());
                        }
                        break;
                    }
                    if (response.getNamespace().equalsIgnoreCase("UserDetails")) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(obj.toString());
                            // Reads q.user.id from the serialized response into the shared userId,
                            // and optLong yields 0 when "id" is absent. The user is then saved
                            // under FileUtil's directory.
                            BroadcastActions.userId = object.optJSONObject("q").optJSONObject("user").optLong("id");
                            UserSession.saveUser(FileUtil.getDir(context));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                    break;
                // Any other status shows the query's desc as a toast, when showErrorToast allows
                // it.
                default:
                    if (this.config != null && config.getShowErrorToast() && context != null) {
                        ToastUtils2.show(context, response.getQuery().getDesc());
                    }
                    break;
            }
        }

    }

    /**
     * Called for statuses 1002 and 1012.
     */
    public interface ErrorCodeListener {
        /**
         * Receives the handler's requestId.
         */
        public void onErrorCode(int requestId);
    }

}
