/*
 * Builds real activities with Robolectric and checks that annotated fields, click methods and a
 * text watcher are wired on them. The @Before method installs a type-1 user whose sign is four
 * characters long, which the sign screen counts. A view's performClick returning true is used as
 * proof that a listener was attached.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.biqin.ui.student.CommonWebViewActivity;
import com.gartenix.biqin.ui.student.ScoreEditActivity;
import com.gartenix.biqin.ui.student.SetActivity;
import com.gartenix.biqin.ui.student.SignActivity;
import com.gartenix.biqin.ui.student.WarningActivity;
import com.gartenix.business.model.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The view injector on real screens: @ContentView/@Resource/@OnClick of an activity, @Resource of
 * a fragment, a field whose type does not take its view, and @OnTextChanged.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void user() {
		// Each test starts from this user, so screens that read AppConstants.currentUser see type
		// 1 and the sign 好好学习.
		User user = new User();
		user.setType(1);
		user.setSign("好好学习");
		AppConstants.currentUser = user;
	}

	@Test
	public void settingsScreenGetsItsViewsAndItsClickMethodRuns() {
		SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_notify).getVisibility());
		// The version label must hold exactly what FileUtil.getVersionName returns.
		assertEquals(FileUtil.getVersionName(activity),
				((TextView) activity.findViewById(R.id.tv_set_version)).getText().toString());

		// performClick is true only when a click listener ran, showing the about label's method
		// was wired.
		assertTrue(activity.findViewById(R.id.tv_set_about).performClick());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
		// The title travels inside the bundle under the INTENT_BUNDLE extra.
		assertEquals("关于我们", next.getBundleExtra("INTENT_BUNDLE").getString("title"));
	}

	@Test
	public void fragmentGetsItsViewsWhenAddedAndItsClickMethodRuns() {
		ScoreEditActivity activity = Robolectric.buildActivity(ScoreEditActivity.class).setup().get();
		// The score screen adds this fragment under the tag fragment1.
		CodeOfPointsFragment fragment = (CodeOfPointsFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("fragment1");
		// assertSame shows the field holds the very view from the fragment's layout, not a copy
		// found elsewhere.
		assertSame(fragment.getView().findViewById(R.id.tv_late_penalty), fragment.tv_late_penalty);
		assertSame(fragment.getView().findViewById(R.id.iv_plus4), fragment.mIvPlus4);

		float before = Float.parseFloat(fragment.tv_late_penalty.getText().toString());
		assertTrue(fragment.mIvPlus1.performClick());
		// One tap on the first plus icon adds 0.5, for example 2.0 becomes 2.5, compared within
		// 0.001.
		assertEquals(before + 0.5f, Float.parseFloat(fragment.tv_late_penalty.getText().toString()), 0.001f);
	}

	@Test
	public void fieldWhoseTypeDoesNotTakeTheViewIsLeftAlone() throws Exception {
		WarningActivity activity = Robolectric.buildActivity(WarningActivity.class).setup().get();
		// The field is read by reflection after setAccessible, so its access level does not
		// matter.
		Field adapter = WarningActivity.class.getDeclaredField("adapter");
		adapter.setAccessible(true);
		// set by onCreate, not by the injector from ll_empty
		assertTrue(adapter.get(activity) instanceof BaseRecyclerAdapter);
	}

	@Test
	public void signCounterFollowsTheTyping() {
		SignActivity activity = Robolectric.buildActivity(SignActivity.class).setup().get();
		TextView hint = (TextView) activity.findViewById(R.id.tv_sign_hint);
		// The sign 好好学习 counts 4 of 30 characters.
		assertEquals("4/30", hint.getText().toString());
		((TextView) activity.findViewById(R.id.et_sign)).setText("天天向上，好好学习");
		// 天天向上，好好学习 is nine characters, four plus the comma plus four, so the hint follows to
		// 9/30.
		assertEquals("9/30", hint.getText().toString());
	}
}
