package com.gartenix.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * School lookup, login, sessions and accounts: SchoolDomainName, UserLogin, UserDetails,
 * UserLogout, SMSCode, Session, UserUpdate.
 */
public class AccountHandlers {
	/** How long a sent SMS code can be verified. */
	private static final long SMS_CODE_VALID_MILLIS = 10 * 60 * 1000L;
	/** SMSCode type: login / first-login activation (binds the phone). */
	private static final int SMS_LOGIN = 2;
	/** SMSCode type: reset the password. */
	private static final int SMS_RESET_PASSWORD = 3;

	/** A code sent by SMSCode action 1. */
	private static class SmsRecord {
		long id;
		String mobile;
		int type;
		String code;
		long userId;
		long sentAt;
		boolean used;
	}

	private final SchoolServer server;
	private final SecureRandom random = new SecureRandom();
	private final List<SmsRecord> smsRecords = new ArrayList<SmsRecord>();

	public AccountHandlers(SchoolServer server) {
		this.server = server;
	}

	public void register() {
		server.register("SchoolDomainName", false, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return schoolDomainName(call);
			}
		});
		server.register("UserLogin", false, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return userLogin(call);
			}
		});
		server.register("UserDetails", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return userDetails(call);
			}
		});
		server.register("UserLogout", false, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) {
				return userLogout(call);
			}
		});
		server.register("SMSCode", false, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return smsCode(call);
			}
		});
		server.register("Session", false, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) {
				return session(call);
			}
		});
		server.register("UserUpdate", true, new ApiHandler() {
			@Override
			public JSONObject handle(ApiCall call) throws ApiException, JSONException {
				return userUpdate(call);
			}
		});
	}

	private void checkSchoolCode(ApiCall call, String code) throws ApiException {
		if (!code.equals(call.data().schoolCode())) {
			throw new ApiException(ApiException.UNKNOWN_SCHOOL, "学校代码不存在");
		}
	}

	/** q.schoolCode -> q.schoolDomainName = this server's base URL. */
	JSONObject schoolDomainName(ApiCall call) throws ApiException, JSONException {
		String code = Json.str(call.q, "schoolCode");
		if (code.isEmpty()) {
			throw new ApiException(ApiException.BAD_REQUEST, "请输入学校代码");
		}
		checkSchoolCode(call, code);
		return new JSONObject().put("schoolDomainName", server.baseUrl());
	}

	/**
	 * q.code (school), q.name (account), q.password (plain or md5(password + salt)). Right: a new
	 * session, q.id = user id; an account with no phone bound gets q.id = 0 and a session with no
	 * user (the app then activates it by SMS).
	 */
	JSONObject userLogin(ApiCall call) throws ApiException, JSONException {
		String code = Json.str(call.q, "code");
		String account = Json.str(call.q, "name");
		String password = Json.str(call.q, "password");
		if (code.isEmpty()) {
			throw new ApiException(ApiException.BAD_REQUEST, "请输入学校代码");
		}
		checkSchoolCode(call, code);
		if (account.isEmpty()) {
			throw new ApiException(ApiException.BAD_REQUEST, "请输入您的账号");
		}
		if (password.isEmpty()) {
			throw new ApiException(ApiException.BAD_REQUEST, "请输入密码");
		}
		JSONObject user = call.data().userByAccount(account);
		if (user == null || !call.data().passwordMatches(user, password)) {
			throw new ApiException(ApiException.WRONG_PASSWORD, "账号或密码错误");
		}
		// The new session replaces the one this client sent (its device token moves over).
		Sessions.Session session = call.sessions().create(0);
		if (call.session != null) {
			session.deviceToken = call.session.deviceToken;
			call.sessions().remove(call.session.id);
		}
		call.answerSession = session.id;
		if (Json.str(user, "mobile").isEmpty()) {
			return new JSONObject().put("id", 0);
		}
		long userId = Json.num(user, "id");
		call.sessions().bind(session, userId);
		return new JSONObject().put("id", userId);
	}

	/**
	 * q.id > 0: that user; otherwise the session's user. An instructor (group C) gets
	 * totalWarningStudent, the number of his students with an attendance warning; everyone the
	 * figures of "我的" ({@link ContactHandlers#stats}).
	 */
	JSONObject userDetails(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		long id = Json.num(call.q, "id");
		if (id > 0) {
			user = call.data().user(id);
			if (user == null) {
				throw new ApiException(ApiException.NO_SUCH_USER, "用户不存在");
			}
		}
		JSONObject json = ContactHandlers.stats(call.data(), user, call.data().userJson(user), LocalDateTime.now());
		long type = Json.num(user, "type");
		if (type == 3 || type == 5 || type == 7 || type == 8) {
			json.put("totalWarningStudent", AttendanceHandlers.warnings(call.data(), user, LocalDateTime.now()).size());
		}
		return new JSONObject().put("user", json);
	}

	/** The session stays, without a user. */
	JSONObject userLogout(ApiCall call) {
		if (call.session != null) {
			call.session.userId = 0;
		}
		return null;
	}

	/** q.deviceToken -> a new session with no user. */
	JSONObject session(ApiCall call) {
		Sessions.Session session = call.sessions().create(0);
		session.deviceToken = Json.str(call.q, "deviceToken");
		call.answerSession = session.id;
		return null;
	}

	/**
	 * Sent by SmsCodeLogin2Activity (type 2) and ForgetActivity (type 3) with schoolCode, mobile,
	 * password, [number = account]; action 2 adds where.code.
	 * action 1: makes and stores a 6-digit code for the mobile; q.id = record id, q.code = the code.
	 * action 2: checks where.code against the latest code sent to the mobile for that type; then
	 * type 2 binds the phone to the account (and a WeChat openId sent as number to it), sets its
	 * password and logs it in on this session;
	 * type 3 sets the password of the user with that phone.
	 */
	JSONObject smsCode(ApiCall call) throws ApiException, JSONException {
		int action = Json.action(call.q);
		int type = (int) Json.num(call.q, "type");
		String schoolCode = Json.str(call.q, "schoolCode");
		String mobile = Json.str(call.q, "mobile");
		if (!schoolCode.isEmpty()) {
			checkSchoolCode(call, schoolCode);
		}
		if (mobile.isEmpty()) {
			throw new ApiException(ApiException.BAD_REQUEST, "请输入手机号");
		}
		if (type != SMS_LOGIN && type != SMS_RESET_PASSWORD) {
			throw new ApiException(ApiException.BAD_REQUEST, "验证码类型错误");
		}
		if (action == 1) {
			JSONObject user;
			if (type == SMS_LOGIN) {
				user = loginUser(call, mobile);
				checkMobileFree(call, user, mobile);
			} else {
				user = call.data().userByMobile(mobile);
				if (user == null) {
					throw new ApiException(ApiException.MOBILE_NOT_BOUND, "该手机号未绑定账号");
				}
			}
			SmsRecord record = new SmsRecord();
			record.id = smsRecords.size() + 1;
			record.mobile = mobile;
			record.type = type;
			record.code = String.valueOf(100000 + random.nextInt(900000));
			record.userId = Json.num(user, "id");
			record.sentAt = System.currentTimeMillis();
			smsRecords.add(record);
			return new JSONObject().put("id", record.id).put("code", record.code);
		}
		if (action != 2) {
			throw new ApiException(ApiException.BAD_REQUEST, "操作类型错误");
		}

		long code = Json.num(call.q.optJSONObject("where"), "code");
		if (code <= 0) {
			throw new ApiException(ApiException.BAD_REQUEST, "请输入验证码");
		}
		SmsRecord record = null;
		for (int i = smsRecords.size() - 1; i >= 0; i--) {
			SmsRecord r = smsRecords.get(i);
			if (!r.used && r.type == type && r.mobile.equals(mobile)) {
				record = r;
				break;
			}
		}
		if (record == null) {
			throw new ApiException(ApiException.WRONG_SMS_CODE, "请先获取验证码");
		}
		if (System.currentTimeMillis() - record.sentAt > SMS_CODE_VALID_MILLIS) {
			throw new ApiException(ApiException.WRONG_SMS_CODE, "验证码已过期，请重新获取");
		}
		if (Long.parseLong(record.code) != code) {
			throw new ApiException(ApiException.WRONG_SMS_CODE, "验证码错误");
		}
		String password = Json.str(call.q, "password");
		JSONObject user = call.data().user(record.userId);
		if (user == null) {
			throw new ApiException(ApiException.NO_SUCH_USER, "账号不存在");
		}
		if (type == SMS_RESET_PASSWORD) {
			if (password.isEmpty()) {
				throw new ApiException(ApiException.BAD_REQUEST, "请输入密码");
			}
			record.used = true;
			call.data().setPassword(user, password);
			return new JSONObject().put("id", record.id);
		}

		checkMobileFree(call, user, mobile);
		record.used = true;
		user.put("mobile", mobile);
		if (!password.isEmpty()) {
			call.data().setPassword(user, password);
		}
		JSONObject partner = call.data().findBy("partners", "openId", Json.str(call.q, "number"));
		if (partner != null) {
			partner.put("userId", record.userId); // the WeChat account is this user's from now on
		}
		Sessions.Session session = call.session != null ? call.session : call.sessions().create(0);
		call.sessions().bind(session, record.userId);
		call.answerSession = session.id;
		return new JSONObject().put("id", record.id);
	}

	/**
	 * The account of an SMS login: q.number when it names one (after a WeChat sign-in it is the
	 * openId), else the session's user, else the user with that phone.
	 */
	private JSONObject loginUser(ApiCall call, String mobile) throws ApiException {
		String account = Json.str(call.q, "number");
		JSONObject user;
		if (call.data().userByAccount(account) != null) {
			user = call.data().userByAccount(account);
		} else if (call.user != null) {
			user = call.user;
		} else {
			user = call.data().userByMobile(mobile);
		}
		if (user == null) {
			throw new ApiException(ApiException.NO_SUCH_USER, "账号不存在");
		}
		return user;
	}

	/** The phone may be bound to this user only, and this user to no other phone. */
	private void checkMobileFree(ApiCall call, JSONObject user, String mobile) throws ApiException {
		JSONObject owner = call.data().userByMobile(mobile);
		if (owner != null && owner != user) {
			throw new ApiException(ApiException.MOBILE_TAKEN, "该手机号已被其他账号绑定");
		}
		String bound = Json.str(user, "mobile");
		if (!bound.isEmpty() && !bound.equals(mobile)) {
			throw new ApiException(ApiException.MOBILE_TAKEN, "该账号已绑定其他手机号");
		}
	}

	/**
	 * The session's user: q.sign (SignActivity), or q.user's sign, name, sex, imagePath when set
	 * (entity numbers never set arrive as -1).
	 */
	JSONObject userUpdate(ApiCall call) throws ApiException, JSONException {
		JSONObject user = call.requireUser();
		String sign = Json.str(call.q, "sign");
		JSONObject changes = call.q.optJSONObject("user");
		if (changes != null) {
			if (sign.isEmpty()) {
				sign = Json.str(changes, "sign");
			}
			for (String field : new String[]{"name", "imagePath"}) {
				String value = Json.str(changes, field);
				if (!value.isEmpty()) {
					user.put(field, value);
				}
			}
			long sex = Json.num(changes, "sex");
			if (sex > 0) {
				user.put("sex", sex);
			}
		}
		if (!sign.isEmpty()) {
			user.put("sign", sign);
		}
		return null;
	}
}
