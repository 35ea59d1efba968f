package com.gartenix.biqin.ui.student;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.gartenix.biqin.R;
import com.gartenix.biqin.db.City;
import com.gartenix.biqin.testing.App;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.testing.Steps;
import com.gartenix.business.model.ClassIndex;
import com.gartenix.business.model.Curriculum;
import com.gartenix.stubserver.SchoolServer;
import com.gartenix.stubserver.UploadStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.PhotoViewAttacher;

import unnamed.ApiConfig;
import unnamed.CityLoader;
import unnamed.CodeReviseDialog;
import unnamed.CourseTimeDialog;
import unnamed.DatePickerView;
import unnamed.DateSelectDialog;
import unnamed.DependencyGraph;
import unnamed.FragmentListPagerAdapter;
import unnamed.ImagePicker;
import unnamed.MonthPickerView;
import unnamed.PageFragment;
import unnamed.PhotoFragment;
import unnamed.RegionDao;
import unnamed.SignInFragment;
import unnamed.YearPickerView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Parts of the first commit made for callers that no screen has (yet): one short example each of
 * what a caller gets from them.
 */
@RunWith(RobolectricTestRunner.class)
public class OrphanPartsTest {
	/**
	 * Recreated before every test, so fragments, dialogs and content views never leak from one
	 * test into the next; the upload test uses a logged-in App screen instead.
	 */
	private FragmentActivity host;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void host() throws Exception {
		StandIn.fresh();
		// setup() takes the activity through create, start and resume, so fragment transactions
		// can commit and views can be laid out.
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@After
	public void settle() throws Exception {
		StandIn.settle();
	}

	/** The local region table (RegionDao) read on a worker thread, answered on the main one. */
	@Test
	public void cityLoaderNamesTheProvinceCityAndDistrictOfACode() throws Exception {
		// The rows form one chain, 440305 to 440300 to 440000, plus a second deep-1 province, so
		// the test covers both a district lookup and the province list.
		SQLiteDatabase db = RegionDao.getInstance(host).getWritableDatabase();
		Object[][] rows = {{440000, "广东省", 1, 1}, {440300, "深圳市", 440000, 2}, {440305, "南山区", 440300, 3},
				{450000, "广西壮族自治区", 1, 1}};
		for (Object[] row : rows) {
			db.execSQL("INSERT INTO region (id, name, parent_id, deep) VALUES (?, ?, ?, ?)", row);
		}
		CityLoader loader = new CityLoader(host);
		// A one-slot array and a list let the anonymous listener hand results back to the test,
		// because captured locals must be effectively final.
		City[] city = new City[1];
		List<String> provinces = new ArrayList<>();
		loader.setResultListener(new CityLoader.ResultListener() {
			@Override
			public void onRegionsResult(ArrayList<com.gartenix.biqin.db.Region> list, int msgWhat) {
				for (com.gartenix.biqin.db.Region region : list) {
					provinces.add(region.getName());
				}
			}

			@Override
			public void onCityResult(City result, int msgWhat) {
				city[0] = result;
			}
		});
		loader.loadCityDetail(440305, 9);
		loader.loadProvinces();
		// Pumps until both callbacks have arrived, since the two loads finish in no fixed order.
		StandIn.idleUntil(() -> city[0] != null && !provinces.isEmpty());
		assertEquals("广东省 深圳市 南山区", city[0].getProvinceName() + " " + city[0].getCityName() + " "
				+ city[0].getDistrictName());
		assertEquals(Arrays.asList("广东省", "广西壮族自治区"), provinces);
	}

	/** Shows itself when made: the usual-score form with its two buttons; dismiss closes it. */
	@Test
	public void codeReviseDialogShowsAtOnce() {
		CodeReviseDialog dialog = new CodeReviseDialog(host);
		// No show() call is made: the constructor alone must put the dialog on screen for
		// App.dialog to find it by its title text.
		Dialog shown = App.dialog("平时分");
		assertTrue(shown != null && shown.findViewById(R.id.tv_dialog_confirm) != null);
		dialog.dismiss();
		assertFalse(shown.isShowing());
	}

	/** Periods 3-4 from the start and count given; "单周" picks the odd weeks of an 18-week term. */
	@Test
	public void courseTimeDialogReportsThePeriodsAndWeeksPicked() {
		// Start 3 with a count of 2 gives periods 3 and 4; with 18 weeks, "单周" gives the nine odd
		// weeks 1 to 17.
		CourseTimeDialog dialog = new CourseTimeDialog(host, R.style.LoadingDialog, R.layout.dialog_course_time);
		dialog.setMode(1);
		dialog.setWeekCount(18);
		dialog.setStartWeek(3);
		dialog.setClassCount(2);
		List<List<Integer>> picked = new ArrayList<>();
		// The listener is called once per confirm, so picked[0] holds the periods and picked[1]
		// holds the weeks.
		dialog.setOnTimeSelectListener((classIndexs, weekNums) -> {
			picked.add(classIndexs);
			picked.add(weekNums);
		});
		dialog.show();
		((RadioButton) dialog.findViewById(R.id.rb_course_time_single_week)).setChecked(true);
		dialog.findViewById(R.id.tv_dialog_confirm).performClick();
		assertEquals(Arrays.asList(3, 4), picked.get(0));
		assertEquals(Arrays.asList(1, 3, 5, 7, 9, 11, 13, 15, 17), picked.get(1));
	}

	/** The date dialog's wheels as the library copy's year, month and day pickers. */
	@Test
	public void theDateWheelsPickAYearInTheirFrameAMonthAndADayOfIt() throws Exception {
		DateSelectDialog dialog = new DateSelectDialog(host);
		dialog.setDate(2025, 2027);
		dialog.show();
		// One WheelDatePicker object is assigned to all three picker types, which checks that it
		// implements each of them.
		WheelDatePicker wheels = (WheelDatePicker) dialog.findViewById(R.id.wheel_date);
		YearPickerView years = wheels;
		MonthPickerView months = wheels;
		DatePickerView days = wheels;
		assertEquals(2025, years.getYearStart());
		assertEquals(2027, years.getYearEnd());
		// 2030 lies outside the 2025–2027 frame, so the year stays at 2027; day 31 then falls in
		// February of a non-leap year and is held at 28.
		years.setSelectedYear(2030);
		months.setSelectedMonth(2);
		days.setSelectedDay(31);
		assertEquals(2027, years.getSelectedYear());
		assertEquals(28, days.getSelectedDay());
		assertEquals("2027-02-28", new SimpleDateFormat("yyyy-MM-dd").format(dialog.getDate()));
		// Even after setDate(2028, 2) the picker still reports 2027, so asking for day 29 gives 28
		// again.
		days.setDate(2028, 2);
		days.setSelectedDay(29);
		assertEquals(2027, days.getYear());
		assertEquals(28, days.getSelectedDay());
	}

	/** Pages of a ViewPager from a list of fragments; each PageFragment says its number. */
	@Test
	public void pagesFromAFragmentList() {
		ViewPager pager = pager();
		pager.setAdapter(new FragmentListPagerAdapter(host.getSupportFragmentManager(),
				Arrays.<Fragment>asList(PageFragment.newInstance(1), PageFragment.newInstance(2))));
		// Idling the main looper runs the adapter's fragment transactions, so the pages are
		// attached before their text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Fragment #1", Steps.text(pager).trim().split("\n")[0]);
		// The check uses contains rather than the first line because ViewPager keeps the
		// neighbouring page attached, so "Fragment #1" may still come first in the text.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Steps.text(pager).contains("Fragment #2"));
	}

	/** A full-screen photo (of an uploaded file, which the image loader fills in); a tap on it closes the screen. */
	@Test
	public void photoFragmentClosesItsScreenOnATapOnThePhoto() {
		ViewPager pager = pager();
		pager.setAdapter(new FragmentListPagerAdapter(host.getSupportFragmentManager(),
				Arrays.<Fragment>asList(PhotoFragment.newInstance("2026/12/1.png"))));
		shadowOf(Looper.getMainLooper()).idle();
		ImageView photo = (ImageView) pager.getChildAt(0);
		// PhotoViewAttacher installs itself as the image's touch listener; calling its tap
		// listener directly stands for a tap without building motion events.
		PhotoViewAttacher zoom = (PhotoViewAttacher) shadowOf(photo).getOnTouchListener();
		zoom.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f); // PhotoView tells of a tap on the photo
		assertTrue(host.isFinishing());
	}

	/** The lesson to sign in to and how each of its periods went; no lesson: no elective. */
	@Test
	public void signInFragmentShowsTheLessonAndItsPeriods() {
		Curriculum lesson = new Curriculum();
		lesson.setSubjectName("Java程序设计");
		lesson.setClassroom("A101");
		lesson.setStartTime("2026-12-14 08:00:00");
		lesson.setClassIndex(1);
		SignInFragment fragment = SignInFragment.newInstance(lesson);
		// commitNow creates the fragment's view right away, so onRefresh has views to fill.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ClassIndex first = new ClassIndex();
		first.setIndex(1);
		first.setStatus(1);
		ClassIndex second = new ClassIndex();
		second.setIndex(2);
		second.setStatus(5);
		// The assertion below pins status 1 to 旷课 and status 5 to 正常.
		fragment.onRefresh(Arrays.asList(first, second));
		shadowOf(Looper.getMainLooper()).idle();
		String shown = Steps.text(fragment.getView());
		// The hint shows the lesson's start time cut to hours and minutes.
		assertTrue(shown, shown.contains("Java程序设计\nA101\n第1节\n请在 08:00 之前签到\n"));
		assertTrue(shown, shown.contains("1节\n旷课\n2节\n正常\n"));

		// A null lesson takes the empty branch: only the no-data text is checked.
		SignInFragment none = SignInFragment.newInstance(null);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, none).commitNow();
		assertEquals("该时间段内没有选修课!", ((TextView) none.getView().findViewById(R.id.tv_no_data)).getText());
	}

	/** A picture from the gallery, uploaded as it is (no crop): the caller gets its file id and address. */
	@Test
	public void imagePickerUploadsAPictureFromTheGallery() throws Exception {
		SchoolServer server = StandIn.start();
		App app = App.loggedIn("2016110101", "123456");
		MainStudentActivity main = (MainStudentActivity) app.current();
		// The picker is bound to a logged-in main screen because it starts the gallery from that
		// activity and uploads for that session.
		ImagePicker picker = new ImagePicker(main, new ImageView(main));
		picker.setUseCrop(false);
		Object[] uploaded = new Object[2];
		picker.setCallback((fileId, url) -> {
			uploaded[0] = fileId;
			uploaded[1] = url;
		});
		// Mounted storage is set before the picker's dialog opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage in place
		picker.showDialog();
		tapText(App.dialog("相册"), "相册");
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent; // another app's screen
		// Permission requests started by the main screen itself come first in the queue of started
		// activities and are skipped until the gallery intent turns up.
		while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(gallery.getAction())) { // the main screen's own, answered
			gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		}
		assertEquals(Intent.ACTION_PICK, gallery.getAction());

		File picture = new File(main.getCacheDir(), "photo.png");
		// A real 40×30 PNG is written, so the upload carries actual file bytes that can be
		// compared afterwards.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		picker.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The looper is run for 300 ms so that delayed posts from the result handling run before
		// the test waits on the upload callback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		StandIn.idleUntil(() -> uploaded[1] != null);
		UploadStore.StoredFile file = server.uploads().get((Long) uploaded[0]);
		assertArrayEquals(Files.readAllBytes(picture.toPath()), file.data);
		// The address the caller receives is the configured upload URL followed by the stored
		// file's server path.
		assertEquals(ApiConfig.uploadUrl + file.path, uploaded[1]);
	}

	/** Every node after the nodes it has an edge to; a cycle cannot be sorted. */
	@Test
	public void dependencyGraphSortsDependenciesFirst() {
		DependencyGraph<String> graph = new DependencyGraph<>();
		for (String node : new String[]{"界面", "数据", "网络"}) {
			graph.addNode(node);
		}
		// An edge runs from a node to what it depends on, so 界面 needs 数据 and 数据 needs 网络, and the
		// sort lists 网络, then 数据, then 界面.
		graph.addEdge("界面", "数据");
		graph.addEdge("数据", "网络");
		assertEquals(Arrays.asList("网络", "数据", "界面"), graph.topologicalSort());
		// This edge closes the loop 界面 → 数据 → 网络 → 界面, so no order exists.
		graph.addEdge("网络", "界面");
		try {
			graph.topologicalSort();
			fail("a cycle was sorted");
		} catch (RuntimeException expected) {
			assertEquals("This graph contains cyclic dependencies", expected.getMessage());
		}
	}

	// ---------------------------------------------------------------------------------------

	private ViewPager pager() {
		ViewPager pager = new ViewPager(host);
		// The generated id gives fragment pages a container id to be added into.
		pager.setId(View.generateViewId());
		// A fixed 480×800 size lets the pager measure and lay out its pages under Robolectric.
		host.setContentView(pager, new ViewGroup.LayoutParams(480, 800));
		return pager;
	}

	/** Taps the row that shows the text, as a person does, staying on this screen. */
	private static void tapText(Dialog dialog, String text) {
		List<View> found = new ArrayList<>();
		find(dialog.getWindow().getDecorView(), text, found);
		// The first match in tree order is clicked; if no view shows the text, get(0) throws,
		// which fails the test.
		found.get(0).performClick();
	}

	private static void find(View view, String text, List<View> found) {
		// The match is on the whole text, not a part of it, so a label that only contains the text
		// is not picked.
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			found.add(view);
		}
		// Children are searched depth-first in child order, so the found list follows the order of
		// the view tree.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			find(((ViewGroup) view).getChildAt(i), text, found);
		}
	}
}
