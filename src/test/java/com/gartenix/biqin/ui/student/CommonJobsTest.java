/*
 * Drives the common screens through a logged-in `App` against the stub school server, and checks
 * both what the screens show and what they leave behind. The leftovers checked are clipboard
 * contents, started intents, downloaded files, stored flags and server table rows. Each test gets
 * the `SchoolServer` handed back by `StandIn.fresh()`, so it can change server data before a
 * screen asks for it. Screens that no menu reaches are started directly from the top activity with
 * `open`. Toasts are reset between checks so each assertion reads only the latest toast.
 */
package com.gartenix.biqin.ui.student;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.stubserver.Messages;
import com.gartenix.stubserver.SchoolData;
import com.gartenix.stubserver.SchoolServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import unnamed.ApiClient;
import unnamed.DensityUtil;
import unnamed.FileUtil;
import unnamed.FoundFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The common screens: settings with the version check and the about page, help, the
 * "coming soon" entries, and the screens nothing opens yet, opened by their intent:
 * suggestions once a day, the attendance-warning messages and the old "发现" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {
	/**
	 * Replaced before every test by `fresh()`, so data a test puts on the server never carries
	 * into the next test.
	 */
	private SchoolServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Runs once for the whole class; `fresh()` and `settle()` then work against this same
		// server.
		StandIn.start();
	}

	@Before
	public void fresh() throws Exception {
		server = StandIn.fresh();
	}

	@After
	public void settle() throws Exception {
		// Lets answers still in flight reach the app before the next test starts.
		StandIn.settle();
	}

	@Test
	public void settingsShowTheVersionTheAboutPageAndDownloadANewerOneForTheInstaller() throws Exception {
		// Account 2016110102 is a plain student, the same user whose server id 1002 appears in the
		// feedback row below.
		App app = App.loggedIn("2016110102", "234567");
		mine(app, "设置");
		app.waitFor(SetActivity.class);
		// The version shown is "1.0", so a server `versionCode` of 2 counts as newer in the later
		// check.
		assertEquals("1.0", text(app, R.id.tv_set_version));

		app.click(R.id.tv_set_about);
		app.waitFor(CommonWebViewActivity.class);
		assertTrue(app.screenText().startsWith("关于我们"));
		String url = shadowOf((WebView) app.view(R.id.webview)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "/index/cindex/aabout", url);
		// Robolectric's `WebView` only records the URL it was given, so the page is fetched with
		// the app's own HTTP client to check its body.
		Response page = ApiClient.getHttpClient().newCall(new Request.Builder().url(url).build()).execute();
		assertTrue(page.body().string().contains("关于必勤"));
		// the loaded page's script hands the body's style to the bridge on WebView's thread: this
		// body has none, which gives the default colour; an rgb() colour is one Color can't read
		CommonWebViewActivity.BackgroundBridge bridge = (CommonWebViewActivity.BackgroundBridge)
				shadowOf((WebView) app.view(R.id.webview)).getJavascriptInterface("JavascriptInterface");
		// `get()` blocks until each call returns, so both bridge calls are done before
		// `app.step()` runs the main looper.
		ExecutorService webViewThread = Executors.newSingleThreadExecutor();
		for (String style : new String[]{null, "background-color:rgb(1,2,3)"}) {
			webViewThread.submit(() -> bridge.getBackground(style)).get();
		}
		app.step();
		assertEquals(0xFFEFEFEF, ((ColorDrawable) app.view(R.id.tv_about_us_hint).getBackground()).getColor());
		app.back();

		// Changed only after returning from the about page, so the version check below is the
		// first request to see `versionCode` 2.
		server.data().version().put("versionCode", 2).put("versionName", "1.1").put("desc", "请假可撤回");
		app.waitFor(SetActivity.class);
		app.click(R.id.ll_set_version);
		// The check answers asynchronously, so wait for the dialog rather than looking it up at
		// once.
		app.until(() -> App.dialog("发现新版本 1.1") != null);
		Dialog offer = App.dialog("发现新版本 1.1");
		// Title and description sit in one dialog: looking up either text must return the same
		// instance.
		assertTrue(App.dialog("请假可撤回") == offer);
		offer.findViewById(R.id.tv_dialog_confirm).performClick(); // 立即更新

		Application context = RuntimeEnvironment.getApplication();
		// The download finishes before the install intent is started, so wait until an activity
		// start is queued.
		StandIn.idleUntil(() -> shadowOf(context).peekNextStartedActivity() != null);
		Intent install = shadowOf(context).getNextStartedActivity(); // the system installer's: not run here
		// The file name comes from the server's `versionCode`: 2 gives biqin_2.apk in the cache
		// directory.
		File apk = new File(FileUtil.getCacheDirPath(context), "biqin_2.apk");
		assertEquals("必勤 1.1 (versionCode 2)\n请假可撤回\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		Uri uri = install.getData();
		assertEquals("com.gartenix.biqin.fileprovider", uri.getAuthority());
		// Without the read-grant flag the installer could not open the content URI that
		// `FileProvider` hands it.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals(FileProvider.getUriForFile(context, "com.gartenix.biqin.fileprovider", apk), uri);
	}

	@Test
	public void helpCopiesTheSupportAccountAndOpensWeChat() throws Exception {
		App app = App.loggedIn("T2001", "222222");
		mine(app, "帮助与反馈");
		app.waitFor(HelpActivity.class);
		// This account is a teacher, so the help screen shows the teachers' support text.
		assertTrue(app.screenText().contains("老师使用遇到问题，请添加客服微信："));
		app.click(R.id.btn_help_copy);
		ClipboardManager clipboard = (ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts the support account on the clipboard as the first item of the
		// primary clip.
		assertEquals("demo_teacher_help", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		Dialog copied = App.dialog("微信号复制成功");

		copied.findViewById(R.id.tv_dialog_confirm).performClick(); // 打开微信
		Intent weChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // another app's screen
		assertEquals("com.tencent.mm", weChat.getComponent().getPackageName());
		assertEquals("com.tencent.mm.ui.LauncherUI", weChat.getComponent().getClassName());
		// Confirming both starts WeChat's launcher screen and dismisses the dialog.
		assertFalse(copied.isShowing());
	}

	/** 学习园地, 社团活动, 我的收藏 and a student's 笔记 and 社团 cells. */
	@Test
	public void theComingSoonEntriesSaySo() throws Exception {
		App app = App.loggedIn("2016110102", "234567");
		Fragment mine = Steps.tab(app, Steps.TAB_MINE);
		for (String entry : new String[]{"学习园地", "社团活动", "我的收藏"}) {
			Steps.tap(app, mine.getView(), entry);
			// The entry name is the failure message, so a failing assertion tells which row broke.
			assertEquals(entry, "此功能将在近期推出", App.toast());
			// Clears recorded toasts so the next entry's check cannot pass on this entry's toast.
			org.robolectric.shadows.ShadowToast.reset();
		}
		GridLayout cells = (GridLayout) app.view(R.id.gl_mine);
		for (int cell : new int[]{1, 2}) { // 请假, 笔记, 社团, 选修课
			cells.getChildAt(cell).performClick();
			app.step();
			assertEquals("此功能将在近期推出", App.toast());
			org.robolectric.shadows.ShadowToast.reset();
		}
		// None of the taps opened another screen.
		assertTrue(app.current() instanceof MainStudentActivity);
	}

	@Test
	public void aSuggestionIsSentOnceADay() throws Exception {
		App app = App.loggedIn("2016110102", "234567");
		open(app, FeedbackActivity.class);
		// On a day with no suggestion sent, the "done" text is hidden and the form is shown.
		assertEquals(View.GONE, app.view(R.id.tv_feedback_empty).getVisibility());
		app.type(R.id.et_feedback, "希望课表能显示教室楼层").click(R.id.btn_right);
		// The server answers asynchronously; the done text appearing marks the reply's arrival.
		app.until(() -> app.view(R.id.tv_feedback_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, app.view(R.id.ll_feedback_edit).getVisibility());
		assertEquals(View.GONE, app.view(R.id.btn_right).getVisibility());
		List<JSONObject> feedbacks = server.data().table("feedbacks");
		assertEquals(1, feedbacks.size());
		assertEquals(1002, feedbacks.get(0).getLong("userId"));
		assertEquals("希望课表能显示教室楼层", feedbacks.get(0).getString("content"));
		// The stored flag's key holds the local date in yyyy-MM-dd form, so the once-a-day rule is
		// tied to the calendar day.
		String today = "feedback_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(DensityUtil.getBoolean(app.current(), today));
		app.back();

		open(app, FeedbackActivity.class);
		// The second open reads that flag and goes straight to the thank-you text, with no form.
		assertTrue(app.screenText().contains("今天已经提交过意见了，谢谢！"));
		assertEquals(View.GONE, app.view(R.id.ll_feedback_edit).getVisibility());
	}

	/** An empty suggestion is refused by the server: the form stays for another try, the day is not used. */
	@Test
	public void anEmptySuggestionKeepsTheForm() throws Exception {
		App app = App.loggedIn("2016110102", "234567");
		open(app, FeedbackActivity.class);
		app.click(R.id.btn_right);
		// The refusal comes back as a toast from the server's answer, so wait for it.
		app.until(() -> "请输入意见内容".equals(App.toast()));
		assertEquals(View.VISIBLE, app.view(R.id.ll_feedback_edit).getVisibility());
		// Nothing was stored, so the day's flag has no reason to be set.
		assertTrue(server.data().table("feedbacks").isEmpty());
	}

	@Test
	public void theAttendanceWarningMessagesListTheUsersOwnAndSearch() throws Exception {
		SchoolData school = server.data();
		warning(school, "旷课预警", "您本学期已旷课4节，继续旷课将受到警告处分。", 1002);
		warning(school, "迟到提醒", "您本周迟到2次，请按时上课。", 1002);
		// A warning for another user (1003): the list must leave it out.
		warning(school, "旷课预警", "王强本学期已旷课4节。", 1003);
		App app = App.loggedIn("2016110102", "234567");
		open(app, AttendanceWarningActivity.class);
		assertTrue(app.screenText().startsWith("考勤预警"));
		// Waits until the list has loaded at least this row before the whole list text is read.
		Steps.row(app, R.id.rv_message, "您本周迟到2次");
		String screen = Steps.text(app.view(R.id.rv_message));
		assertTrue(screen, screen.contains("旷课预警\n"));
		assertTrue(screen, screen.contains("您本学期已旷课4节"));
		assertFalse(screen, screen.contains("王强"));

		app.type(R.id.et_search_key, "迟到");
		View box = app.view(R.id.et_search_key);
		// Search runs on the Enter key, so a full press (down then up) is dispatched rather than a
		// click.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// The filtered list arrives later; wait until the non-matching warning is gone.
		app.until(() -> !Steps.text(app.view(R.id.rv_message)).contains("您本学期已旷课4节"));
		assertTrue(Steps.text(app.view(R.id.rv_message)).contains("您本周迟到2次"));
	}

	/** The "发现" fragment, once Main's fourth tab (its icon is still there), put on the main screen. */
	@Test
	public void theOldDiscoverTabLeadsToItsFourScreens() throws Exception {
		App app = App.loggedIn("2016110101", "123456");
		MainStudentActivity main = (MainStudentActivity) app.current();
		FoundFragment found = new FoundFragment();
		// `commitNow` attaches the fragment and creates its view at once, so `getView()` is usable
		// on the next line.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, found).commitNow();
		app.step();
		assertEquals(View.GONE, found.getView().findViewById(R.id.left_icon).getVisibility());
		String[] rows = {"我的假单", "空教室查询", "已报名的选修课", "我的资料"};
		Class<?>[] screens = {MyLeaveListActivity.class, EmptyClassroomActivity.class, ElectiveCourseActivity.class,
				MyInfoActivity.class};
		// `rows[i]` opens `screens[i]`; each pass returns to the main screen so the next tap hits
		// the fragment again.
		for (int i = 0; i < rows.length; i++) {
			Steps.tap(app, found.getView(), rows[i]);
			app.waitFor(screens[i].asSubclass(Activity.class));
			app.back();
			app.waitFor(MainStudentActivity.class);
		}
	}

	// ---------------------------------------------------------------------------------------

	/** Taps a row of the Mine tab. */
	private static void mine(App app, String row) throws Exception {
		// Shows the Mine tab first so the row's view exists before it is tapped.
		Fragment mine = Steps.tab(app, Steps.TAB_MINE);
		Steps.tap(app, mine.getView(), row);
	}

	/** Opens a screen nothing in the app opens yet, by its intent, from the screen on top. */
	private static void open(App app, Class<? extends Activity> screen) throws Exception {
		app.current().startActivity(new Intent(app.current(), screen));
		// `step()` lets the queued start run before waiting for the new screen.
		app.step().waitFor(screen);
	}

	/** An attendance warning (message type 5) for one user. */
	private static void warning(SchoolData school, String title, String content, long userId) throws Exception {
		// Targets one user through `userIds`, so only that account's list shows the message.
		Messages.add(school, 5, 0, title, content).put("userIds", new JSONArray().put(userId));
	}

	private static String text(App app, int id) {
		// `String.valueOf` turns a null text into "null" instead of throwing.
		return String.valueOf(((TextView) app.view(id)).getText());
	}
}
