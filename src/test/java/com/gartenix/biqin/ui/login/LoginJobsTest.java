package com.gartenix.biqin.ui.login;

import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.ui.student.CommonWebViewActivity;
import com.gartenix.biqin.ui.student.MainStudentActivity;
import com.gartenix.stubserver.SchoolServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Request;
import okhttp3.Response;
import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.AppConstants;
import unnamed.DensityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in with school code, account and password, its input checks and the server's
 * refusals, and the user agreement: from the launcher against the stand-in school server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@After
	public void settle() throws Exception {
		// Lets answers still in flight land before the next test starts.
		StandIn.settle();
	}

	/** A first start: from the launcher through the guide (its last page tapped) to the login screen. */
	static App toLogin() throws Exception {
		App app = App.launch();
		app.waitFor(GuideActivity.class);
		ViewPager pager = (ViewPager) app.view(R.id.viewpager);
		// Jumps straight to the last guide page, with false meaning no smooth scroll, and the step
		// lets the pager lay it out.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		app.step();
		// The pager keeps neighbouring pages as children, so every child with a click listener is
		// clicked rather than looking for the last page by index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		app.waitFor(LoginActivity.class);
		return app;
	}

	static App typeLogin(App app, String school, String account, String password) throws Exception {
		return app.type(R.id.et_login_school, school).type(R.id.et_login_account, account)
				.type(R.id.et_login_password, password);
	}

	@Test
	public void logsInWithSchoolCodeAccountAndPasswordAndOpensTheMainScreen() throws Exception {
		SchoolServer server = StandIn.start();
		App app = toLogin();
		typeLogin(app, StandIn.SCHOOL_CODE, "2016110101", "123456").click(R.id.btn_login);
		app.waitFor(MainStudentActivity.class);
		// The login sets the static current user that the rest of the app reads.
		assertEquals("2016110101", AppConstants.currentUser.getStudentId());
		// the school's domain is kept for the next start
		assertEquals(server.baseUrl(), DensityUtil.getString(app.current(), "schoolDomainName"));
		// the main screen's tabs keep running (their requests answered or refused) without a crash
		for (int i = 0; i < 60; i++) {
			app.step();
		}
		assertTrue(app.current() instanceof MainStudentActivity);
		assertTrue(app.screenText().contains("我的"));
	}

	@Test
	public void checksTheInputBeforeAskingTheServer() throws Exception {
		SchoolServer server = StandIn.start();
		// The baseline is taken first so that only this test's lookups count; the check at the end
		// expects none, because both refusals are made on the phone.
		int lookups = server.hits("SchoolDomainName");
		App app = toLogin();
		assertFalse(app.view(R.id.btn_login).isEnabled());
		TextView password = (TextView) app.view(R.id.et_login_password);
		typeLogin(app, "", "2016110101", "123456");
		assertFalse(app.view(R.id.btn_login).isEnabled());
		// The editor action runs the checks even though the disabled button cannot be clicked, so
		// an empty school code is reported in a toast.
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("请输入学校代码", App.toast());

		// A five-character password enables the button, which only needs every field filled; the
		// length rule is checked on the click.
		app.type(R.id.et_login_school, StandIn.SCHOOL_CODE).type(R.id.et_login_password, "12345");
		assertTrue(app.view(R.id.btn_login).isEnabled());
		app.click(R.id.btn_login);
		assertEquals("密码长度必须是6位", App.toast());
		assertEquals(lookups, server.hits("SchoolDomainName"));
		assertTrue(app.current() instanceof LoginActivity);
	}

	@Test
	public void showsTheServersRefusalOfAWrongPasswordOrAnUnknownSchool() throws Exception {
		SchoolServer server = StandIn.start();
		App app = toLogin();
		// Counted after reaching the login screen, so the expected count is logins + 1 after the
		// one accepted request.
		int logins = server.hits("UserLogin");
		typeLogin(app, StandIn.SCHOOL_CODE, "2016110101", "654321").click(R.id.btn_login);
		app.until(() -> "账号或密码错误".equals(App.toast()));
		assertEquals(logins + 1, server.hits("UserLogin"));

		// The unknown school is refused before any UserLogin request, so the count stays at logins
		// + 1.
		typeLogin(app, "99999", "2016110101", "123456").click(R.id.btn_login);
		app.until(() -> "学校代码不存在".equals(App.toast()));
		assertEquals(logins + 1, server.hits("UserLogin"));
		assertTrue(app.current() instanceof LoginActivity);
	}

	@Test
	public void theAgreementLinkOpensTheServersAgreementPage() throws Exception {
		SchoolServer server = StandIn.start();
		App app = toLogin();
		app.clickLink(R.id.tv_login_agreement);
		app.waitFor(CommonWebViewActivity.class);
		assertTrue(app.screenText().contains("必勤用户协议"));
		String url = shadowOf((WebView) app.view(R.id.webview)).getLastLoadedUrl();
		assertEquals(ApiConfig.dutyUrl, url);
		assertTrue(url.startsWith(server.baseUrl()));
		Response page = ApiClient.getHttpClient().newCall(new Request.Builder().url(url).build()).execute();
		assertEquals(200, page.code());
		assertTrue(page.body().string().contains("必勤用户协议"));
	}
}
