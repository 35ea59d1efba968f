/*
 * Runs WeChat's three-step OAuth sign-in with blocking OkHttp calls and reports the outcome
 * through LoginCallback. login exchanges the authorisation code for an openid and a refresh token.
 * It then refreshes to get an access token, and finally fetches the nickname, avatar URL and sex.
 * Each step needs HTTP 200 and no positive errcode. A non-200 reply or any exception counts as a
 * network failure, and a positive errcode counts as an auth failure. Outcomes travel as Messages
 * to a Handler, whose callback calls the listener on the thread that created this object. Because
 * the calls block, login itself must run off the main thread.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对「微信登录」的一次封装。
 */
public class WeChatLogin {

    /**
     * Message codes shared by login and the handler callback.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_NETWORK_ERROR = 1;
    private static final int MSG_API_ERROR = 2;

    /** WeChat's sign-in web API; the system property biqin.weixinApiUrl names another (a stand-in). */
    private static final String WEIXIN_API = System.getProperty("biqin.weixinApiUrl", "https://api.weixin.qq.com");

    private String appId;
    private String appSecret;
    private LoginCallback listener;

    /**
     * @param appId 微信公众号的appId
     * @param appSecret 微信公众号的appSecret
     * @param listener 微信登录行为相应的回调接口
     */
    public WeChatLogin(String appId, String appSecret, LoginCallback listener) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.listener = listener;
    }

    /**
     * 微信登录流程：
     * <p>
     * 1、利用授权后获取到的code，获取refreshToken、openId等信息
     * <p>
     * 2、利用第一步获取到的refreshToken，构造netUrl，刷新获取accessToken
     * <p>
     * 3、利用第二步获取到的accessToken和第一步获取到的openid，构造url3，获取用户的昵称、头像图标、性别等信息
     *
     * @param code 微信授权后获取到的code
     */
    public void login(String code) {
        // Step 1 exchanges the authorisation code for the openid and refresh_token.
        String url = String.format(WEIXIN_API + "/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", appId, appSecret, code);
        // the app secret is masked before logging
        LogUtil.e("url1:" + String.format(WEIXIN_API + "/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", appId, "***", code));

        // One client serves all three calls; connecting may take up to 10 s, and each read or
        // write up to 30 s.
        OkHttpClient client = new OkHttpClient.Builder()//
                .readTimeout(30L, TimeUnit.SECONDS)//
                .writeTimeout(30L, TimeUnit.SECONDS)//
                .connectTimeout(10L, TimeUnit.SECONDS)//
                .build();

        // The same builder is reused, and each url call replaces the previous address, so the
        // three requests differ only in their URL.
        Request.Builder requestBuilder = new Request.Builder();

        Request request1 = requestBuilder.url(url).build();

        Call call1 = client.newCall(request1);
        try {
            Response response = call1.execute();
            if (response.code() == 200) {
                // body().string() reads and closes the body, so only the non-200 branches need an
                // explicit close.
                String content = response.body().string();
                JSONObject result = new JSONObject(content);
                LogUtil.e("content:" + maskTokens(result));
                // A missing errcode gives -1 and a 0 also passes, so only a positive code counts
                // as an API error.
                int errorValue = result.optInt("errcode", -1);
                if (errorValue > 0) {
                    handler.sendEmptyMessage(MSG_API_ERROR);
                    return;
                }

                // Missing keys yield empty strings rather than an error, and the flow carries on
                // with them.
                String refreshToken = result.optString("refresh_token");
                String openid = result.optString("openid");
                LogUtil.d("微信授权后第一次请求返回" + maskTokens(result));
                // Step 2 uses the refresh token from step 1 to get a current access token.
                String netUrl = String.format(WEIXIN_API + "/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s",
                        appId, refreshToken);
                LogUtil.e("url2:" + String.format(WEIXIN_API + "/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s",
                        appId, "***"));

                Request request2 = requestBuilder.url(netUrl).build();

                Call call2 = client.newCall(request2);
                Response response2 = call2.execute();
                if (response2.code() == 200) {
                    content = response2.body().string();
                    JSONObject result2 = new JSONObject(content);
                    LogUtil.e("content2:" + maskTokens(result2));
                    errorValue = result2.optInt("errcode", -1);
                    if (errorValue > 0) {
                        handler.sendEmptyMessage(MSG_API_ERROR);
                        return;
                    }
                    String accessToken = result2.optString("access_token");


                    // Step 3 needs both the new access token and the openid from step 1.
                    String url3 = String.format(WEIXIN_API + "/sns/userinfo?access_token=%s&openid=%s", accessToken, openid);
                    LogUtil.d("url3:" + String.format(WEIXIN_API + "/sns/userinfo?access_token=%s&openid=%s", "***", openid));
                    Request request3 = requestBuilder.url(url3).build();

                    Call call3 = client.newCall(request3);
                    Response response3 = call3.execute();
                    if (response3.code() == 200) {
                        content = response3.body().string();
                        LogUtil.d("content3:" + content);
                        JSONObject result3 = new JSONObject(content);
                        errorValue = result3.optInt("errcode", -1);
                        if (errorValue > 0) {
                            handler.sendEmptyMessage(MSG_API_ERROR);
                            return;
                        }
                        String imagePath = result3.optString("headimgurl");
                        // sex defaults to 1 when the reply omits it.
                        int sex = result3.optInt("sex", 1);
                        String name = result3.optString("nickname");
                        Message message = new Message();
                        message.what = MSG_SUCCESS;
                        // Only ints and strings go into the Bundle, so the handler can rebuild the
                        // callback arguments from it.
                        Bundle data = new Bundle();

                        data.putInt("sex", sex);
                        data.putString("openId", openid);
                        data.putString("nickname", name);
                        data.putString("imagePath", imagePath);
                        message.setData(data);
                        handler.sendMessage(message);
                        return;

                    } else {
                        response3.close();
                        handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                        return;
                    }
                } else {
                    response2.close();
                    handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                    return;
                }
            } else {
                response.close();
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_NETWORK_ERROR);
        }
    }


    /**
     * Masks the tokens on a re-parsed copy, so the caller's object keeps its real tokens; if the
     * copy fails, an empty string is returned and logging carries on.
     */
    private static String maskTokens(JSONObject json) {
        try {
            JSONObject copy = new JSONObject(json.toString());
            if (copy.has("access_token")) {
                copy.put("access_token", "***");
            }
            if (copy.has("refresh_token")) {
                copy.put("refresh_token", "***");
            }
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Built during construction, so it binds to the constructing thread's Looper; constructing a
     * WeChatLogin on a thread without a Looper throws.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_NETWORK_ERROR) {
                if (listener != null) {
                    listener.onNetworkFailed();
                }
            } else if (msg.what == MSG_API_ERROR) {
                if (listener != null) {
                    listener.onAuthFailed();
                }

            } else if (msg.what == MSG_SUCCESS) {
                Bundle data = msg.getData();
                int sex = data.getInt("sex");
                String openId = data.getString("openId");
                String nickname = data.getString("nickname");
                String imagePath = data.getString("imagePath");
                if (listener != null) {
                    listener.onLoginSuccess(openId, nickname, sex, imagePath);
                }
            }
            // Returning false also lets Handler.handleMessage run, which does nothing in a plain
            // Handler.
            return false;
        }
    });

    /**
     * 微信登录相应的回调接口。
     */
    public interface LoginCallback {
        void onAuthFailed();

        void onLoginSuccess(String openId, String name, int sex, String imagePath);

        void onNetworkFailed();
    }


    /**
     * A new listener receives every message handled afterwards, including those from a login
     * already in progress.
     */
    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }
}
