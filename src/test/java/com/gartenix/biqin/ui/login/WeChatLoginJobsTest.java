package com.gartenix.biqin.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.stubserver.SchoolServer;
import com.gartenix.stubserver.WeChatApi;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppConstants;
import unnamed.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The deprecated WeChat login: WelcomeActivity (nothing in the app opens it) asks WeChat to
 * sign in, WeChat answers WXEntryActivity with a code, WeChatLogin turns it into the account's
 * openId (the WeChat web API stand-in), and UserPartnerLogin logs in the user that openId is bound
 * to, or hands an unbound one to the SMS login, which binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginJobsTest {
	/** Bound to 张伟 (2016110101) in the data file's "partners". */
	private static final String BOUND = "oQm3Vt1Zx8hK2bPq0sLw5cYdE4fA";
	private static final String UNBOUND = "oQm3Vt9Rk2sLd7Xc1pNw6HgYb0eZ";
	private static WeChatApi weChat;
	private SchoolServer server;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		if (weChat == null) {
			weChat = WeChatApi.start();
			System.setProperty(WeChatApi.URL_PROPERTY, weChat.baseUrl());
		}
	}

	@Before
	public void fresh() throws Exception {
		server = StandIn.fresh();
	}

	@After
	public void noWeChat() throws Exception {
		WXAPIFactory.signInWith(null);
		StandIn.settle();
	}

	/** WeChat's sign-in page, the way the deprecated entry was opened. */
	private static App welcome() throws Exception {
		return App.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
	}

	/** WeChat is on the phone and its user agrees to sign in as this account. */
	private static void weChatSignsIn(String openId, String nickname) throws Exception {
		WXAPIFactory.signInWith(weChat.signIn(openId, nickname, 1, "http://wx.qlogo.example/head.png"));
	}

	@Test
	public void withoutWeChatTheButtonDoesNothing() throws Exception {
		int logins = server.hits("UserPartnerLogin");
		App app = welcome();
		app.click(R.id.ll_wechat_login);
		for (int i = 0; i < 10; i++) {
			app.step();
		}
		assertTrue(app.current() instanceof WelcomeActivity);
		assertNull(App.toast());
		assertEquals(logins, server.hits("UserPartnerLogin"));
	}

	@Test
	public void aWeChatAccountBoundToAStudentLogsHimIn() throws Exception {
		weChatSignsIn(BOUND, "伟");
		App app = welcome();
		app.click(R.id.ll_wechat_login);
		app.waitFor(MainStudentActivity.class);
		assertEquals("张伟", AppConstants.currentUser.getName());
		assertEquals(1001, server.sessions().get(FileUtil.sessionId).userId);
	}

	/** The SMS login that follows binds the account to the user whose phone it proves. */
	@Test
	public void anUnboundWeChatAccountGoesToTheSmsLoginWhichBindsIt() throws Exception {
		weChatSignsIn(UNBOUND, "娜娜");
		App app = welcome();
		app.click(R.id.ll_wechat_login);
		SmsCodeLogin2Activity sms = app.waitFor(SmsCodeLogin2Activity.class);
		Bundle bundle = sms.getIntent().getBundleExtra("INTENT_BUNDLE");
		assertEquals(UNBOUND, bundle.getString("number"));

		app.type(R.id.et_smscode_mobile, "13800000002").click(R.id.btn_smscode_send);
		app.until(() -> ((TextView) app.view(R.id.et_smscode_code)).getText().length() == 6);
		app.type(R.id.et_smscode_password, "234567").click(R.id.btn_smscode_confirm);
		app.waitFor(AccountInfoStudentActivity.class);
		assertEquals("李娜", AppConstants.currentUser.getName());
		JSONObject partner = server.data().findBy("partners", "openId", UNBOUND);
		assertEquals(1002, partner.getLong("userId"));
		assertEquals("娜娜", partner.getString("name"));
	}

	/** WeChat answers, but its web API refuses the code: "授权失败", and the answer screen closes. */
	@Test
	public void aCodeTheWeChatApiRefusesFailsTheSignIn() throws Exception {
		WXAPIFactory.signInWith("a-code-wechat-never-issued");
		int logins = server.hits("UserPartnerLogin");
		App app = welcome();
		app.click(R.id.ll_wechat_login);
		app.until(() -> "授权失败".equals(App.toast()));
		app.waitFor(WelcomeActivity.class);
		assertEquals(logins, server.hits("UserPartnerLogin"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
	}
}
