/*
 * Drives the notice-publishing screens end to end under Robolectric against a stub school server,
 * then checks the message row the server stored. Before each test, fresh() gets a new server from
 * StandIn and records its message count, so lastMessage can demand exactly one new row; settle
 * runs after each test. Tests reach the screen through publishScreen. tapRow taps rows: it finds
 * their text with the recursive find and clicks the nearest clickable ancestor or list item. Where
 * a test taps publish twice, it sleeps first, because the button ignores quick repeat taps by
 * wall-clock time.
 */
package com.gartenix.biqin.ui.student;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.Gallery;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.ui.teacher.PublishSelectUserActivity;
import com.gartenix.stubserver.Messages;
import com.gartenix.stubserver.SchoolServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Publishing a notice: Home → 发布通知 → PublishNotityActivity → 选择 → IndexActivity
 * (student cadre) or PublishSelectUserActivity (staff) → 发布; its input checks and its draft.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {
	/**
	 * Sender id the server must record for the cadre account 2016110101 used in the picture test.
	 */
	private static final long CADRE = 1001;
	private SchoolServer server;
	/** How many messages the data file holds. */
	private int messages;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
	}

	@Before
	public void fresh() throws Exception {
		server = StandIn.fresh();
		// Baseline row count that lastMessage and the refused-input test compare against.
		messages = server.data().table("messages").size();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture is decoded as on a phone (BitmapUtil)
	public void aCadrePublishesToTheWholeClassWithAPicture() throws Exception {
		// Prepared before the screen opens, so the image selector's grid lists a picture at
		// position 1.
		Gallery.holdOnePicture();
		App app = publishScreen("2016110101", "123456");
		app.type(R.id.et_notify_title, "明早班会").type(R.id.et_notify_content, "明早7点半在A101开班会");
		app.click(R.id.iv_img1);
		tapRow(app, App.dialog("相册"), "相册");
		app.waitFor(MultiImageSelectorActivity.class);
		GridView gallery = find(app.current().getWindow().getDecorView(), GridView.class);
		gallery.performItemClick(gallery.getChildAt(1), 1, 1); // the picture, after the camera tile
		app.waitFor(PublishNotityActivity.class);
		app.click(R.id.ll_publish_select_user);
		app.waitFor(IndexActivity.class);
		tapRow(app, null, "李娜");
		app.click(R.id.btn_right);
		PublishNotityActivity publish = app.waitFor(PublishNotityActivity.class);
		// The picker's result comes back to the publish screen as a count of chosen people.
		assertTrue(app.screenText().contains("1人"));
		// The whole-class switch is turned on as well, and the expected recipients below are 1001
		// and 1002.
		app.click(R.id.ll_publish_all_class);

		app.click(R.id.btn_right);
		app.until(publish::isFinishing);
		assertEquals("发布成功", App.toast());
		JSONObject notice = lastMessage();
		assertEquals(2, notice.getInt("type"));
		assertEquals(CADRE, notice.getLong("senderId"));
		assertEquals("明早班会", notice.getString("title"));
		assertEquals(1, notice.getJSONArray("imageIds").length());
		assertNotNull("the picture is uploaded", server.uploads().get(notice.getJSONArray("imageIds").getLong(0)));
		// Recipients are resolved by the stub server from the stored notice, and set equality
		// ignores their order.
		assertEquals(new LinkedHashSet<>(Arrays.asList(1001L, 1002L)), Messages.recipients(server.data(), notice));
	}

	@Test
	public void aLeaderPicksRecipients() throws Exception {
		App app = publishScreen("T2003", "444444");
		app.type(R.id.et_notify_title, "期末检查").type(R.id.et_notify_content, "请核对考勤记录");
		app.click(R.id.btn_right);
		// Publishing with no recipients is refused before anything reaches the server.
		assertEquals("请指定发布对象", App.toast());

		app.click(R.id.ll_publish_select_user);
		app.waitFor(PublishSelectUserActivity.class);
		app.until(StandIn::answered).step(); // each list's answer switches the tab it shows
		app.click(R.id.rl_publish_select_department);
		app.until(() -> app.screenText().contains("孙立(院长办公室)"));
		tapRow(app, null, "孙立(院长办公室)");
		app.click(R.id.rl_publish_select_teacher);
		tapRow(app, null, "信息工程系");
		app.click(R.id.rl_publish_select_student);
		assertTrue(app.screenText().contains("软件1601班")); // a leader may address every class
		tapRow(app, null, "机电1601班");
		app.click(R.id.btn_publish_select_confirm);
		PublishNotityActivity publish = app.waitFor(PublishNotityActivity.class);
		String chosen = ((TextView) app.view(R.id.tv_publish_select_people_number)).getText().toString();
		// The summary label joins several counts, so only its start and end are checked.
		assertTrue(chosen, chosen.startsWith("1人,1个系（老师）") && chosen.endsWith("1个班"));

		twoSecondsLater(); // past the double-tap guard
		app.click(R.id.btn_right);
		app.until(publish::isFinishing);
		assertEquals("发布成功", App.toast());
		JSONObject notice = lastMessage();
		assertEquals(6, notice.getInt("type"));
		// himself, the teachers of 信息工程系 and the students of 机电1601班; not its instructor
		assertEquals(new LinkedHashSet<>(Arrays.asList(1003L, 1004L, 2001L, 2003L, 2005L, 2007L)),
				Messages.recipients(server.data(), notice));
	}

	@Test
	public void otherStaffPickOnlyTheirOwnClasses() throws Exception {
		App app = publishScreen("T2002", "333333");
		app.click(R.id.ll_publish_select_user);
		app.waitFor(PublishSelectUserActivity.class);
		app.until(() -> app.screenText().contains("软件1601班"));
		String picker = app.screenText();
		assertFalse(picker, picker.contains("机电1601班"));
		for (int tab : new int[] {R.id.rl_publish_select_department, R.id.rl_publish_select_teacher,
				R.id.rl_publish_select_instructor}) {
			// Staff without a leader's rights keep only the student tab; the other three tabs are
			// hidden.
			assertEquals(View.GONE, app.view(tab).getVisibility());
		}
	}

	@Test
	public void inputIsCheckedInOrderAndQuickSecondTapsAreIgnored() throws Exception {
		App app = publishScreen("2016110101", "123456");
		app.click(R.id.btn_right);
		assertEquals("请输入标题", App.toast());
		app.type(R.id.et_notify_title, "明早班会");
		// The count is taken before the second tap, because App.toast would still return the
		// earlier toast; only an unchanged count proves nothing was shown.
		int toasts = ShadowToast.shownToastCount();
		app.click(R.id.btn_right);
		assertEquals("a second tap within 2 s does nothing", toasts, ShadowToast.shownToastCount());

		twoSecondsLater();
		app.click(R.id.btn_right);
		assertEquals("请输入内容", App.toast());
		app.type(R.id.et_notify_content, "明早7点半开班会");
		twoSecondsLater();
		app.click(R.id.btn_right);
		assertEquals("请指定同学或者全班同学", App.toast());
		// None of the refused taps may have stored a message.
		assertEquals(messages, server.data().table("messages").size());
	}

	@Test
	public void theDraftIsKeptOnBackAndClearedByPublishing() throws Exception {
		App app = publishScreen("2016110101", "123456");
		app.type(R.id.et_notify_title, "明早班会").type(R.id.et_notify_content, "明早7点半开班会");
		app.click(R.id.ll_publish_all_class);
		// Leaving by back keeps the typed title, content and whole-class switch for the next
		// visit.
		app.back();
		app.waitFor(MainStudentActivity.class);

		app.click(R.id.iv_home_header_publish_notify);
		PublishNotityActivity publish = app.waitFor(PublishNotityActivity.class);
		assertEquals("明早班会", ((TextView) app.view(R.id.et_notify_title)).getText().toString());
		assertEquals("明早7点半开班会", ((TextView) app.view(R.id.et_notify_content)).getText().toString());
		assertTrue(((CheckBox) app.view(R.id.cb_all_student)).isChecked());
		app.click(R.id.btn_right);
		app.until(publish::isFinishing);
		assertEquals("发布成功", App.toast());

		app.waitFor(MainStudentActivity.class);
		app.click(R.id.iv_home_header_publish_notify);
		app.waitFor(PublishNotityActivity.class);
		// A successful publish clears the draft, so the form opens empty.
		assertEquals("", ((TextView) app.view(R.id.et_notify_title)).getText().toString());
		assertFalse(((CheckBox) app.view(R.id.cb_all_student)).isChecked());
	}

	// ---------------------------------------------------------------------------------------

	/** Logs in from the launcher and opens 发布通知 on the home tab. */
	private static App publishScreen(String account, String password) throws Exception {
		App app = App.loggedIn(account, password);
		app.click(R.id.iv_home_header_publish_notify);
		app.waitFor(PublishNotityActivity.class);
		return app;
	}

	/** The double-tap guard reads the wall clock. */
	private static void twoSecondsLater() throws InterruptedException {
		// Sleeps in real time, since advancing the test's looper would not change the wall clock
		// the guard compares.
		Thread.sleep(2000);
	}

	private JSONObject lastMessage() {
		List<JSONObject> rows = server.data().table("messages");
		// Fails unless exactly one notice was stored, then returns the newest row.
		assertEquals("one notice added", messages + 1, rows.size());
		return rows.get(rows.size() - 1);
	}

	/** Taps the list row (or dialog row) that shows the text, as a finger does. */
	private static void tapRow(App app, Dialog dialog, String text) throws Exception {
		// Waits until the text has rendered, for example in a list filled by a server answer, then
		// searches again to get the view.
		app.until(() -> find(root(app, dialog), text) != null);
		View row = find(root(app, dialog), text);
		// Climbs from the matching text view to the nearest ancestor that handles clicks itself,
		// or to a direct child of a RecyclerView or ListView, stopping at the window root.
		while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)
				&& !(row.getParent() instanceof ListView) && !row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		// ListView rows go through performItemClick, so the list's OnItemClickListener runs with
		// the row's position and id.
		if (row.getParent() instanceof ListView) {
			ListView list = (ListView) row.getParent();
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			row.performClick();
		}
		// Lets the work posted by the click run before the caller continues.
		app.step();
	}

	private static View root(App app, Dialog dialog) {
		// A dialog has its own window, so its rows are not under the activity's decor view.
		return dialog != null ? dialog.getWindow().getDecorView() : app.current().getWindow().getDecorView();
	}

	/** The first view of the type, or the first text view showing the text. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Object typeOrText) {
		// A Class argument matches by instance type; any other argument matches a TextView whose
		// text equals it exactly.
		if (typeOrText instanceof Class ? ((Class<?>) typeOrText).isInstance(view)
				: view instanceof TextView && typeOrText.equals(((TextView) view).getText().toString())) {
			return (T) view;
		}
		// Depth-first, pre-order search that descends only into visible groups, so rows under a
		// GONE or INVISIBLE container are skipped. The first match in child order wins, and null
		// means no match.
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), typeOrText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
