package com.gartenix.biqin.testing;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.student.MainStudentActivity;

/** Steps several job tests share on the main screen: a tab, a tap on a text. */
public final class MainScreen {
	public static final int TAB_HOME = 0;
	public static final int TAB_MINE = 3;

	private MainScreen() {
	}

	/** Shows a tab of the main screen as a tap on it does (Robolectric's tab row takes no taps). */
	public static Fragment tab(App app, int index) throws Exception {
		((TabHost) app.view(android.R.id.tabhost)).setCurrentTab(index);
		app.step();
		String tag = app.current().getResources().getStringArray(R.array.tab_student_titles)[index];
		return ((MainStudentActivity) app.current()).getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Taps the text under root as a person does: the nearest clickable view that holds it (the
	 * text itself, or the list row it is on).
	 */
	public static void tap(App app, View root, String text) throws Exception {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on the screen:\n" + app.screenText());
		}
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		app.step();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
