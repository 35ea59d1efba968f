package com.gartenix.biqin.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.login.LoginActivity;
import com.gartenix.biqin.ui.student.MainStudentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.DensityUtil;
import unnamed.FileUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a person does: opens it from the manifest's launcher, answers the permission
 * request, follows every activity it starts (explicit or implicit, as the package manager
 * resolves it) and goes back when one finishes; types, clicks, reads the screen and saves it as
 * a PNG. The main looper's clock moves on while it waits, so delayed work runs.
 */
public class App {
	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final int requestCode;
		final Intent intent;

		Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	private ShadowActivity.PermissionsRequest answered;

	/** Opens the app from its launcher, as the home screen does. */
	public static App launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandIn.settle(); // answers to an earlier run's calls arrive now, and what they start is dropped
		while (shadowOf(app).getNextStartedActivity() != null) {
			// not this run's screens
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		App running = new App();
		running.open(intent, -1);
		return running;
	}

	/** From the launcher (not the first start, no stored session) through the login screen to the main screen. */
	public static App loggedIn(String account, String password) throws Exception {
		App app = loggingIn(account, password);
		app.waitFor(MainStudentActivity.class);
		return app;
	}

	/** As loggedIn, up to the tap on the login button. */
	public static App loggingIn(String account, String password) throws Exception {
		StandIn.settle(); // no late answer of an earlier run may store its session after this
		Application context = RuntimeEnvironment.getApplication();
		DensityUtil.putBoolean(context, "isFirst", false);
		DensityUtil.putString(context, "sessonId", "");
		FileUtil.sessionId = "";
		App app = launch();
		app.waitFor(LoginActivity.class);
		app.type(R.id.et_login_school, StandIn.SCHOOL_CODE).type(R.id.et_login_account, account)
				.type(R.id.et_login_password, password).click(R.id.btn_login);
		return app;
	}

	/** Opens one screen directly, the way another app or a notification would. */
	public static App open(Intent intent) throws Exception {
		App running = new App();
		running.open(intent, -1);
		return running;
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (info == null) {
				throw new AssertionError("no activity handles " + intent);
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		int launchMode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
		if (!stack.isEmpty() && top().controller.get().getClass().getName().equals(component.getClassName())
				&& !top().controller.get().isFinishing() && (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
			// single top: no new screen; as Android does, paused for the new intent, then resumed
			top().controller.pause().newIntent(new Intent(intent).setComponent(component)).resume();
			return;
		}
		if (!stack.isEmpty()) {
			top().controller.pause().stop();
		}
		Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(component.getClassName());
		Intent explicit = new Intent(intent).setComponent(component);
		stack.add(new Screen(Robolectric.buildActivity(clazz, explicit).setup(), explicit, requestCode));
		grantRequestedPermissions();
	}

	/** Answers a runtime permission request with "allow", as a person does. */
	private void grantRequestedPermissions() {
		Activity activity = top().controller.get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request != null && request != answered) {
			answered = request;
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			int[] results = new int[request.requestedPermissions.length];
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
	}

	private Screen top() {
		return stack.get(stack.size() - 1);
	}

	/** Lets the app run for a moment: callbacks, delayed tasks, started and finished screens. */
	public App step() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(5);
		grantRequestedPermissions();
		Activity current = top().controller.get();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
			return this; // the system's permission dialog, answered above
		}
		if (next != null) {
			int requestCode = -1;
			ShadowActivity.IntentForResult forResult = shadowOf(current).peekNextStartedActivityForResult();
			if (forResult != null && forResult.intent == next) {
				requestCode = shadowOf(current).getNextStartedActivityForResult().requestCode;
			}
			open(next, requestCode);
		} else if (current.isFinishing() && stack.size() > 1) {
			Screen done = stack.remove(stack.size() - 1);
			done.controller.pause().stop().destroy();
			Screen back = top();
			if (done.requestCode >= 0) {
				shadowOf(back.controller.get()).receiveResult(done.intent,
						shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());
			}
			back.controller.restart().start().resume();
		}
		return this;
	}

	/** Steps until the condition holds; fails after about 20 s of real time. */
	public App until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; screen is " + current().getClass().getSimpleName()
						+ ":\n" + screenText());
			}
			step();
		}
		return this;
	}

	/** Steps until the given screen is on top. */
	public <T extends Activity> T waitFor(final Class<T> clazz) throws Exception {
		until(() -> clazz.isInstance(current()) && !current().isFinishing());
		return clazz.cast(current());
	}

	public Activity current() {
		return top().controller.get();
	}

	/** Every open screen, bottom to top. */
	public List<Activity> screens() {
		List<Activity> screens = new ArrayList<Activity>();
		for (Screen screen : stack) {
			screens.add(screen.controller.get());
		}
		return screens;
	}

	/** Goes back, as the system back key does. */
	public App back() throws Exception {
		current().onBackPressed();
		return step();
	}

	public View view(int id) {
		View view = current().findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + current().getResources().getResourceEntryName(id)
					+ " on " + current().getClass().getSimpleName());
		}
		return view;
	}

	public App type(int id, String text) throws Exception {
		((TextView) view(id)).setText(text);
		return step();
	}

	public App click(int id) throws Exception {
		View view = view(id);
		if (!view.isEnabled()) {
			throw new AssertionError(current().getResources().getResourceEntryName(id) + " is disabled");
		}
		if (!view.performClick()) {
			throw new AssertionError(current().getResources().getResourceEntryName(id) + " does not take clicks");
		}
		return step();
	}

	/** Taps the first link (a clickable span) in a text view. */
	public App clickLink(int id) throws Exception {
		TextView view = (TextView) view(id);
		CharSequence text = view.getText();
		ClickableSpan[] links = text instanceof Spanned
				? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
		if (links.length == 0) {
			throw new AssertionError(current().getResources().getResourceEntryName(id) + " has no link");
		}
		links[0].onClick(view);
		return step();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog shown last that is still showing and shows the text, or null. */
	public static Dialog dialog(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			StringBuilder sb = new StringBuilder();
			if (dialog.isShowing() && dialog.getWindow() != null) {
				collect(dialog.getWindow().getDecorView(), sb);
				if (sb.toString().contains(text)) {
					return dialog;
				}
			}
		}
		return null;
	}

	/** Clicks a view of a showing dialog, as a person does. */
	public App click(Dialog dialog, int id) throws Exception {
		View view = dialog.findViewById(id);
		if (view == null || !dialog.isShowing()) {
			throw new AssertionError("no view " + current().getResources().getResourceEntryName(id) + " on the dialog");
		}
		if (!view.performClick()) {
			throw new AssertionError(current().getResources().getResourceEntryName(id) + " does not take clicks");
		}
		return step();
	}

	/** The texts a person sees on the screen, top to bottom. */
	public String screenText() {
		StringBuilder sb = new StringBuilder();
		collect(current().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Draws the screen into target/screens/NAME.png (needs @GraphicsMode(NATIVE)). */
	public File screenshot(String name) throws Exception {
		View root = current().getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
