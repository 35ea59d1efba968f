package com.gartenix.biqin.ui.login;

import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.business.query.UserLoginRequestQuery;
import com.gartenix.stubserver.SchoolServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Response;
import unnamed.ApiClient;
import unnamed.ApiConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * First login of an account with no phone bound, activated by SMS code, its account info
 * screen, and the forgotten-password reset, from the launcher against the stand-in
 * school server. Each test puts back the server data it changes (one server serves the JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	/** From the launcher (a first start, through the guide) to the login screen, then logs in. */
	private static App login(String account, String password) throws Exception {
		return LoginJobsTest.typeLogin(LoginJobsTest.toLogin(), StandIn.SCHOOL_CODE, account, password)
				.click(R.id.btn_login);
	}

	private static String text(App app, int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	/**
	 * Asks for a code for the mobile and waits until the screen has filled it in; the send button
	 * then counts down and the loading dialog is gone.
	 */
	private static String sendCode(App app, String mobile) throws Exception {
		app.type(R.id.et_smscode_mobile, mobile).click(R.id.btn_smscode_send);
		app.until(() -> !text(app, R.id.et_smscode_code).isEmpty());
		app.step();
		assertFalse(app.view(R.id.btn_smscode_send).isEnabled());
		assertTrue(text(app, R.id.btn_smscode_send).matches("\\d+秒|重新获取\\(60\\)"));
		assertFalse(((BaseActivity) app.current()).progressDialog.isShowing());
		return text(app, R.id.et_smscode_code);
	}

	/** The 6-digit code after the given one (so never the right one). */
	private static String otherCode(String code) {
		return String.valueOf((Integer.parseInt(code) - 100000 + 1) % 900000 + 100000);
	}

	/** The id the server answers to a fresh UserLogin, as the login screen sends it. */
	private static long loginId(String account, String password) throws Exception {
		UserLoginRequestQuery query = new UserLoginRequestQuery();
		query.setNamespace("UserLogin");
		query.setCode(StandIn.SCHOOL_CODE);
		query.setName(account);
		query.setPassword(password);
		Response response = ApiClient.getHttpClient()
				.newCall(ApiClient.buildPost(ApiConfig.apiUrl, "UserLogin", ApiClient.toJson(query))).execute();
		JSONObject q = new JSONObject(response.body().string()).getJSONObject("q");
		assertEquals(q.toString(), 0, q.getInt("status"));
		return q.getLong("id");
	}

	@Test
	public void firstLoginBindsThePhoneBySmsShowsTheAccountAndEntersTheApp() throws Exception {
		SchoolServer server = StandIn.start();
		JSONObject user = server.data().userByAccount("2016120102");
		try {
			App app = login("2016120102", "888888");
			app.waitFor(SmsCodeLogin2Activity.class);
			sendCode(app, "13800000099");
			app.type(R.id.et_smscode_password, "654321").click(R.id.btn_smscode_confirm);

			app.waitFor(AccountInfoStudentActivity.class);
			String screen = app.screenText();
			for (String shown : new String[]{"赵敏", "2016120102", "女", "2016年", "机电1601班", "专科"}) {
				assertTrue(shown + " in\n" + screen, screen.contains(shown));
			}
			app.click(R.id.btn_account_info_login);
			app.waitFor(MainStudentActivity.class);

			assertEquals("13800000099", user.getString("mobile"));
			assertEquals(user.getLong("id"), loginId("2016120102", "654321"));
		} finally {
			user.put("mobile", "").put("password", "888888");
		}
	}

	/**
	 * The password may be typed before the phone and the code; the account screen of a student
	 * with no enrollment year on record then shows none.
	 */
	@Test
	public void thePasswordMayComeFirstAndAMissingEnrollmentYearShowsNone() throws Exception {
		SchoolServer server = StandIn.start();
		JSONObject user = server.data().userByAccount("2016120102");
		user.put("enrollmentYear", "");
		try {
			App app = login("2016120102", "888888");
			app.waitFor(SmsCodeLogin2Activity.class);
			app.type(R.id.et_smscode_password, "654321");
			sendCode(app, "13800000098");
			app.click(R.id.btn_smscode_confirm);

			app.waitFor(AccountInfoStudentActivity.class);
			assertEquals("", text(app, R.id.tv_account_enrollment_year));
			assertEquals("13800000098", user.getString("mobile"));
		} finally {
			user.put("mobile", "").put("password", "888888").put("enrollmentYear", "2016-09-01");
		}
	}

	@Test
	public void forgottenPasswordIsResetBySmsAndTheNewOneLogsIn() throws Exception {
		SchoolServer server = StandIn.start();
		JSONObject user = server.data().userByAccount("2016110102");
		try {
			App app = LoginJobsTest.toLogin();
			app.type(R.id.et_login_school, StandIn.SCHOOL_CODE).click(R.id.tv_login_forget);
			app.waitFor(ForgetActivity.class);
			sendCode(app, "13800000002");
			app.type(R.id.et_smscode_password, "765432").click(R.id.btn_smscode_confirm);

			app.waitFor(LoginActivity.class);
			assertEquals("重置密码成功，请重新登录", App.toast());
			LoginJobsTest.typeLogin(app, StandIn.SCHOOL_CODE, "2016110102", "765432").click(R.id.btn_login)
					.waitFor(MainStudentActivity.class);
		} finally {
			user.put("password", "234567");
		}
	}

	/**
	 * A staff account activating its phone: a short phone, a 5-character password and a wrong code
	 * are refused and the screen stays; the right code then opens the staff account screen.
	 */
	@Test
	public void activationRefusesAShortPhoneAShortPasswordAndAWrongCode() throws Exception {
		SchoolServer server = StandIn.start();
		JSONObject user = server.data().userByAccount("T2001");
		String mobile = user.getString("mobile");
		user.put("mobile", "");
		try {
			App app = login("T2001", "222222");
			app.waitFor(SmsCodeLogin2Activity.class);
			int sms = server.hits("SMSCode");
			app.type(R.id.et_smscode_mobile, "1390000000").click(R.id.btn_smscode_send);
			assertEquals("手机长度必须是11位", App.toast());
			assertEquals(sms, server.hits("SMSCode"));

			String code = sendCode(app, mobile);
			app.type(R.id.et_smscode_password, "22222").click(R.id.btn_smscode_confirm);
			assertEquals("密码长度必须是6位", App.toast());
			assertEquals(sms + 1, server.hits("SMSCode"));

			app.type(R.id.et_smscode_code, otherCode(code)).type(R.id.et_smscode_password, "222222")
					.click(R.id.btn_smscode_confirm);
			app.until(() -> "验证码错误".equals(App.toast()));
			assertEquals("", user.getString("mobile"));

			app.type(R.id.et_smscode_code, code).click(R.id.btn_smscode_confirm);
			app.waitFor(AccountInfoTeacherActivity.class);
			String screen = app.screenText();
			for (String shown : new String[]{"陈明", "T2001", "男", "青山职业技术学院", "讲师"}) {
				assertTrue(shown + " in\n" + screen, screen.contains(shown));
			}
			app.click(R.id.btn_account_info_login);
			app.waitFor(MainStudentActivity.class);
		} finally {
			user.put("mobile", mobile).put("password", "222222");
		}
	}

	@Test
	public void passwordResetRefusesAWrongCode() throws Exception {
		SchoolServer server = StandIn.start();
		JSONObject user = server.data().userByAccount("2016120101");
		App app = LoginJobsTest.toLogin();
		app.type(R.id.et_login_school, StandIn.SCHOOL_CODE).click(R.id.tv_login_forget);
		app.waitFor(ForgetActivity.class);
		String code = sendCode(app, "13800000003");
		app.type(R.id.et_smscode_code, otherCode(code)).type(R.id.et_smscode_password, "111111")
				.click(R.id.btn_smscode_confirm);
		app.until(() -> "验证码错误".equals(App.toast()));
		app.step();
		assertTrue(app.current() instanceof ForgetActivity);
		assertTrue(server.data().passwordMatches(user, "345678"));
	}
}
