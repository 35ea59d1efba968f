package com.gartenix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for WeChat's sign-in web API (api.weixin.qq.com), which the app's WeChatLogin calls
 * with the code WeChat gave it; the real one cannot be reached. It knows only the WeChat users a
 * test signs in ({@link #signIn}), on 127.0.0.1:
 * <ul>
 * <li>GET /sns/oauth2/access_token?code= : {access_token, refresh_token, openid, ...}</li>
 * <li>GET /sns/oauth2/refresh_token?refresh_token= : a new access_token for the same openid</li>
 * <li>GET /sns/userinfo?access_token=&amp;openid= : {openid, nickname, sex, headimgurl}</li>
 * </ul>
 * Anything it did not issue gets {errcode, errmsg} as WeChat answers (40029 code, 40030 refresh
 * token, 40001 access token). A code is good once.
 */
public class WeChatApi {
	/** The system property through which the app's WeChatLogin finds this API. */
	public static final String URL_PROPERTY = "biqin.weixinApiUrl";

	private final HttpServer http;
	private final Map<String, JSONObject> codes = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> refreshTokens = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> accessTokens = new HashMap<String, JSONObject>();

	private WeChatApi() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/sns/", exchange -> {
			try {
				send(exchange, answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery())));
			} catch (JSONException e) {
				throw new IOException(e);
			} finally {
				exchange.close();
			}
		});
		http.start();
	}

	/** Starts on a free port. */
	public static WeChatApi start() throws IOException {
		return new WeChatApi();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** A WeChat user agrees to sign in to the app: the authorisation code WeChat hands the app. */
	public synchronized String signIn(String openId, String nickname, int sex, String headImgUrl) throws JSONException {
		String code = UUID.randomUUID().toString().replace("-", "");
		codes.put(code, new JSONObject().put("openid", openId).put("nickname", nickname).put("sex", sex)
				.put("headimgurl", headImgUrl));
		return code;
	}

	private synchronized JSONObject answer(String path, Map<String, String> query) throws JSONException {
		if (path.equals("/sns/oauth2/access_token")) {
			JSONObject user = codes.remove(String.valueOf(query.get("code")));
			return user == null ? error(40029, "invalid code") : tokens(user);
		}
		if (path.equals("/sns/oauth2/refresh_token")) {
			JSONObject user = refreshTokens.get(String.valueOf(query.get("refresh_token")));
			return user == null ? error(40030, "invalid refresh_token") : tokens(user);
		}
		if (path.equals("/sns/userinfo")) {
			JSONObject user = accessTokens.get(String.valueOf(query.get("access_token")));
			if (user == null || !user.getString("openid").equals(query.get("openid"))) {
				return error(40001, "invalid credential, access_token is invalid or not latest");
			}
			return new JSONObject(user.toString());
		}
		return error(40066, "invalid url");
	}

	private JSONObject tokens(JSONObject user) throws JSONException {
		String access = UUID.randomUUID().toString();
		String refresh = UUID.randomUUID().toString();
		accessTokens.put(access, user);
		refreshTokens.put(refresh, user);
		return new JSONObject().put("access_token", access).put("expires_in", 7200).put("refresh_token", refresh)
				.put("openid", user.getString("openid")).put("scope", "snsapi_userinfo");
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("errcode", code).put("errmsg", message);
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static void send(HttpExchange exchange, JSONObject json) throws IOException {
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
