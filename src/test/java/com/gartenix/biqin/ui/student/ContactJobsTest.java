package com.gartenix.biqin.ui.student;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Contacts "勤信", people and class search and a person's profile; the rules:
 * who sees which groups, the search's empty-input check.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
	private static final int TAB_CONTACTS = 2;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void school() throws Exception {
		StandIn.fresh();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	/** 张伟 (软件1601班) sees his teachers' groups and classmates, and opens a teacher of his class. */
	@Test
	public void aStudentOpensATeacherOfHisClass() throws Exception {
		App app = App.loggedIn("2016110101", "123456");
		contacts(app, "李娜");
		assertEquals("我的老师\n辅导员\n任课教师\n我的同学\n李娜\n", rows(app, R.id.recycle_contact));

		open(app, R.id.recycle_contact, "任课教师", ContactSearch2Activity.class);
		Steps.row(app, R.id.recycler_list, "周静");
		assertTrue(app.screenText(), app.screenText().contains("老师\n"));
		open(app, R.id.recycler_list, "陈明", MyInfoActivity.class);
		app.until(() -> "陈明".equals(text(app, R.id.tv_account_name)));
		assertEquals("T2001", text(app, R.id.tv_account_student_id));
		assertEquals("信息工程系", text(app, R.id.tv_account_info_faculty));
		assertEquals("讲师", text(app, R.id.tv_account_info_job));
	}

	/** The instructor of 软件1601班 sees the school's groups and his class, and opens a student of it. */
	@Test
	public void anInstructorOpensAStudentOfHisClass() throws Exception {
		App app = App.loggedIn("T2002", "333333");
		contacts(app, "软件1601班");
		assertEquals("学院部门\n学院领导\n辅导员\n任课教师\n院长办公室\n学生工作处\n信息工程系\n机电工程系\n所带班级\n软件1601班\n",
				rows(app, R.id.recycle_contact));

		open(app, R.id.recycle_contact, "软件1601班", ContactSearch2Activity.class);
		open(app, R.id.recycler_list, "李娜", MyInfoActivity.class);
		app.until(() -> "李娜".equals(text(app, R.id.tv_account_name)));
		assertEquals("2016110102", text(app, R.id.tv_account_student_id));
		assertEquals("软件1601班", text(app, R.id.tv_account_info_class));
	}

	/** A student searches by name and opens the person found; an empty search asks for input. */
	@Test
	public void aStudentSearchesForAPerson() throws Exception {
		App app = App.loggedIn("2016110101", "123456");
		contacts(app, "李娜");
		app.click(R.id.rl_contact_search);
		app.waitFor(ContactSearchActivity.class);
		app.click(R.id.btn_search);
		assertEquals("请输入搜索内容", App.toast());

		app.type(R.id.et_search, "王").click(R.id.btn_search);
		View row = Steps.row(app, R.id.recycler_list, "王强");
		assertTrue(Steps.text(row).contains("学号：2016120101"));
		row.performClick();
		app.step().waitFor(MyInfoActivity.class);
		app.until(() -> "王强".equals(text(app, R.id.tv_account_name)));
		assertEquals("机电1601班", text(app, R.id.tv_account_info_class));
	}

	/**
	 * Who sees which groups: a student of 机电1601班 his own instructor and classmates; a leader
	 * the school's groups but no class of his own, the other leaders, a department's staff, a
	 * faculty's classes; a search finds faculties too, and a group's search asks for input.
	 */
	@Test
	public void eachSeesHisOwnGroups() throws Exception {
		App app = App.loggedIn("2016120101", "345678");
		contacts(app, "赵敏");
		assertEquals("我的老师\n辅导员\n任课教师\n我的同学\n赵敏\n", rows(app, R.id.recycle_contact));
		open(app, R.id.recycle_contact, "辅导员", ContactSearch2Activity.class);
		Steps.row(app, R.id.recycler_list, "周静");
		assertEquals("周静\n", rows(app, R.id.recycler_list));

		app = App.loggedIn("T2003", "444444");
		contacts(app, "机电工程系");
		assertFalse(rows(app, R.id.recycle_contact).contains("所带班级"));
		open(app, R.id.recycle_contact, "学院领导", ContactSearch2Activity.class);
		Steps.row(app, R.id.recycler_list, "冯军");
		assertEquals("吴刚\n郑丽\n冯军\n", rows(app, R.id.recycler_list));
		app.back();
		open(app, R.id.recycle_contact, "院长办公室", ContactSearch2Activity.class);
		Steps.row(app, R.id.recycler_list, "冯军");
		assertEquals("冯军\n", rows(app, R.id.recycler_list));
		app.click(R.id.btn_search);
		assertEquals("请输入搜索内容", App.toast());
		app.back();
		open(app, R.id.recycle_contact, "机电工程系", ContactSearch2Activity.class);
		open(app, R.id.recycler_list, "机电1601班", ContactSearch2Activity.class);
		Steps.row(app, R.id.recycler_list, "赵敏");

		app.back().back().click(R.id.rl_contact_search);
		app.waitFor(ContactSearchActivity.class);
		app.type(R.id.et_search, "信息").click(R.id.btn_search);
		open(app, R.id.recycler_list, "信息工程系", ContactSearch2Activity.class);
		Steps.row(app, R.id.recycler_list, "软件1601班");
	}

	// ---------------------------------------------------------------------------------------

	/** Shows the contacts tab and waits for a row. */
	private static void contacts(App app, String row) throws Exception {
		Steps.tab(app, TAB_CONTACTS);
		Steps.row(app, R.id.recycle_contact, row);
	}

	/** Taps the row of a list that shows the text and waits for the screen it opens. */
	private static void open(App app, int listId, String text, Class<? extends android.app.Activity> screen) throws Exception {
		android.app.Activity from = app.current();
		Steps.row(app, listId, text).performClick();
		app.until(() -> app.current() != from && screen.isInstance(app.current()));
	}

	/** The texts of every row of a list, row after row. */
	private static String rows(App app, int listId) {
		RecyclerView list = (RecyclerView) app.view(listId);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
			sb.append(i == 0 ? "" : Steps.text(holder.itemView));
		}
		return sb.toString();
	}

	private static String text(App app, int id) {
		return String.valueOf(((TextView) app.view(id)).getText());
	}
}
