package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.biqin.ui.teacher.PendingApprovalActivity;
import com.gartenix.business.model.Leave;
import com.gartenix.business.model.Message;
import com.gartenix.stubserver.Messages;
import com.gartenix.stubserver.SchoolData;
import com.gartenix.stubserver.SchoolServer;
import com.gartenix.stubserver.UploadStore;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's message slots and the screens behind them: personal reminders, notices
 * and news, and the rules they rest on (which slot a type goes to, unread counts, the
 * unread names of a notice).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	private static final String NOTICE = "周五班会";
	private static final String NEWS = "关于2026年元旦放假的通知";

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void freshSchool() throws Exception {
		StandIn.fresh();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	/** The home tab on a shared phone: what it kept of 张伟's answers never shows to T2001, who logs in next. */
	@Test
	public void theNextUserOfThePhoneIsNotShownTheLastOnesReminders() throws Exception {
		Steps.row(App.loggedIn("2016110101", "123456"), R.id.recycler_home, "请假申请未通过");
		SchoolServer server = StandIn.start();
		int details = server.hits("UserDetails");
		App app = App.loggingIn("T2001", "222222");
		StandIn.idleUntil(() -> { // up to the answer with his details, which opens the main screen
			shadowOf(Looper.getMainLooper()).idle();
			return server.hits("UserDetails") > details && StandIn.answered();
		});
		synchronized (server) { // his own answers wait: the home shows what the phone kept for him
			app.waitFor(MainStudentActivity.class);
			app.step();
			assertFalse(app.screenText().contains("请假申请未通过"));
		}
		StandIn.settle();
	}

	@Test
	public void personalRemindersOpenTheLeaveOrTimetableTheyAreAbout() throws Exception {
		App app = App.loggedIn("2016110101", "123456");
		View slot = Steps.row(app, R.id.recycler_home, "请假申请未通过");
		assertEquals("2", ((TextView) slot.findViewById(R.id.tv_item_home_badge)).getText().toString());

		slot.performClick();
		LeaveDetailsActivity leave = app.step().waitFor(LeaveDetailsActivity.class);
		assertEquals(1, leave.getIntent().getBundleExtra("INTENT_BUNDLE").getLong("id"));
		app.back();

		Steps.row(app, R.id.recycler_home, "请假申请未通过").findViewById(R.id.tv_item_home_more).performClick();
		app.step().waitFor(PersonalReminderActivity.class);
		Steps.row(app, R.id.rv_message, "课表已提交");
		search(app, "请假");
		app.until(() -> !app.screenText().contains("课表已提交"));
		Steps.row(app, R.id.rv_message, "请假申请未通过").performClick();
		Bundle opened = app.step().waitFor(LeaveDetailsActivity.class).getIntent().getBundleExtra("INTENT_BUNDLE");
		assertEquals(1, ((Leave) opened.getSerializable("leave")).getId());
		app.back();

		search(app, "");
		Steps.row(app, R.id.rv_message, "课表已提交").performClick();
		Bundle approval = app.step().waitFor(PendingApprovalActivity.class).getIntent().getBundleExtra("INTENT_BUNDLE");
		assertEquals(101, approval.getLong("classId"));
		assertEquals(3, approval.getInt("status"));
	}

	@Test
	public void aStudentReadsAClassNoticeWithItsPicture() throws Exception {
		String picture = attachPicture(2);
		App app = App.loggedIn("2016110102", "234567");
		View slot = Steps.row(app, R.id.recycler_home, NOTICE);
		assertEquals(View.VISIBLE, slot.findViewById(R.id.tv_item_home_badge).getVisibility());

		slot.performClick();
		app.step().waitFor(AfficheDetailsActivity.class);
		app.until(() -> app.screenText().contains("张伟"));
		assertTrue(app.screenText().contains("通知详情\n" + NOTICE + "\n张伟\n2026-12-11 16:30:00\n本周五下午"));
		assertEquals("everyone has read it now", View.GONE, app.view(R.id.ll_unread_student).getVisibility());
		app.click(R.id.iv_image1);
		DisplayPictureActivity viewer = app.waitFor(DisplayPictureActivity.class);
		assertEquals(Arrays.asList(picture), viewer.getIntent().getSerializableExtra("images"));
		assertEquals(1, ((ViewPager) app.view(R.id.vp_view_pager)).getAdapter().getCount());
		app.back();
		app.back();

		app.waitFor(MainStudentActivity.class);
		app.until(() -> Steps.row(app, R.id.recycler_home, NOTICE).findViewById(R.id.tv_item_home_badge)
				.getVisibility() == View.GONE);
		Steps.row(app, R.id.recycler_home, NOTICE).findViewById(R.id.tv_item_home_more).performClick();
		app.step().waitFor(ClassNotifyActivity.class);
		assertTrue(app.screenText().startsWith("班级通知"));
		Steps.row(app, R.id.rv_message, NOTICE).performClick();
		app.step().waitFor(AfficheDetailsActivity.class);
		app.until(() -> app.screenText().contains("本周五下午"));
	}

	@Test
	public void theNewsOpensAsNews() throws Exception {
		App app = App.loggedIn("2016110102", "234567");
		Steps.row(app, R.id.recycler_home, NEWS).performClick();
		app.step().waitFor(AfficheDetailsActivity.class);
		app.until(() -> app.screenText().contains("元旦放假时间"));
		assertTrue(app.screenText().startsWith("新闻详情"));
		assertEquals(View.GONE, app.view(R.id.ll_unread_student).getVisibility());
		app.back();

		Steps.row(app, R.id.recycler_home, NEWS).findViewById(R.id.tv_item_home_more).performClick();
		app.step().waitFor(AfficheActivity.class);
		assertTrue(app.screenText().startsWith("新闻"));
		Steps.row(app, R.id.rv_message, NEWS).performClick();
		app.step().waitFor(AfficheDetailsActivity.class);
		app.until(() -> app.screenText().contains("元旦放假时间"));
	}

	/** The class cadre who sent a notice sees who has not read it, folded until asked. */
	@Test
	public void theSenderUnfoldsTheNamesOfWhoHasNotRead() throws Exception {
		App app = App.loggedIn("2016110101", "123456");
		Steps.row(app, R.id.recycler_home, NOTICE).performClick();
		app.step().waitFor(AfficheDetailsActivity.class);
		app.until(() -> app.screenText().contains("查看未阅同学(1)"));
		assertEquals(View.GONE, app.view(R.id.ll_not_read_name).getVisibility());
		app.click(R.id.rl_look);
		assertEquals(View.VISIBLE, app.view(R.id.ll_not_read_name).getVisibility());
		assertEquals("李娜\n", Steps.text(app.view(R.id.flow_layout)));
		app.click(R.id.rl_look);
		assertEquals(View.GONE, app.view(R.id.ll_not_read_name).getVisibility());
	}

	/**
	 * An instructor (type 3) has the warning slot too; the staff notice fills the notice slot and
	 * "更多" lists staff notices; the approval to-do is no row but lights the Mine tab.
	 */
	@Test
	public void eachMessageTypeGoesToItsSlot() throws Exception {
		App app = App.loggedIn("T2002", "333333");
		View notice = Steps.row(app, R.id.recycler_home, "期末考勤检查");
		assertEquals("1", ((TextView) notice.findViewById(R.id.tv_item_home_badge)).getText().toString());
		for (String slot : new String[]{"暂无消息", NEWS, "暂无预警"}) {
			Steps.row(app, R.id.recycler_home, slot);
		}
		assertEquals("the header and 4 slots", 5, ((RecyclerView) app.view(R.id.recycler_home)).getAdapter().getItemCount());
		assertTrue("home tab dot", Steps.tabDot(app, 0));
		assertTrue("Mine tab dot", Steps.tabDot(app, 3));

		notice.findViewById(R.id.tv_item_home_more).performClick();
		app.step().waitFor(ClassNotifyActivity.class);
		Steps.row(app, R.id.rv_message, "期末考勤检查");
		assertTrue(app.screenText().startsWith("通知"));
		assertFalse(app.screenText().contains(NOTICE));
	}

	/** A notice on the second page of the list opens itself, not one of the first page. */
	@Test
	public void aNoticeOnALaterPageOpensItself() throws Exception {
		App app = secondPageOfNotices();
		Steps.row(app, R.id.rv_message, "班务通知0").performClick();
		app.step().waitFor(AfficheDetailsActivity.class);
		app.until(() -> app.screenText().contains("第0条"));
	}

	/** A search typed after loading a later page asks for page 1 and lists only what it finds. */
	@Test
	public void aSearchAfterLoadingMoreStartsAtPageOne() throws Exception {
		App app = secondPageOfNotices();
		ClassNotifyActivity list = (ClassNotifyActivity) app.current();
		search(app, "班务通知1");
		List<Message> items = ReflectionHelpers.getField(list, "items");
		app.until(() -> items.size() == 11 && items.stream().allMatch(m -> m.getTitle().startsWith("班务通知1")));
	}

	// ---------------------------------------------------------------------------------------

	/**
	 * Adds twenty class notices older than the class meeting notice, which leads page 1 of 20; a
	 * student then opens the class notices and loads their second page.
	 */
	private static App secondPageOfNotices() throws Exception {
		SchoolData data = StandIn.start().data();
		for (int i = 0; i < 20; i++) {
			Messages.add(data, 2, 1001, "班务通知" + i, "第" + i + "条").put("classIds", new JSONArray().put(101))
					.put("time", String.format("2026-12-01 08:%02d:00", i));
		}
		App app = App.loggedIn("2016110102", "234567");
		Steps.row(app, R.id.recycler_home, NOTICE).findViewById(R.id.tv_item_home_more).performClick();
		ClassNotifyActivity list = app.step().waitFor(ClassNotifyActivity.class);
		Steps.row(app, R.id.rv_message, "班务通知1\n");
		list.onLoadMore();
		Steps.row(app, R.id.rv_message, "班务通知0");
		return app;
	}

	/** Types the key in the search box and presses Enter. */
	private static void search(App app, String key) throws Exception {
		app.type(R.id.et_search_key, key);
		View box = app.view(R.id.et_search_key);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		app.step();
	}

	/** A photo the sender uploaded with the message; its path on the server. */
	private static String attachPicture(long messageId) throws Exception {
		SchoolServer server = StandIn.start();
		UploadStore.StoredFile file = server.uploads().add("notice.png", "image/png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
		server.data().find("messages", messageId).put("imageIds", new JSONArray().put(file.id));
		return file.path;
	}
}
