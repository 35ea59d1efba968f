package com.gartenix.biqin.testing;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.student.MainStudentActivity;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import static org.robolectric.Shadows.shadowOf;

/** Steps a person takes on the main screen that several job tests share: a tab, a tap on a text, a list row. */
public final class Steps {
	public static final int TAB_HOME = 0;
	public static final int TAB_MINE = 3;

	private Steps() {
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

	/** The row of a list on the screen that shows the text, scrolled into view; waits for it. */
	public static View row(App app, int listId, String text) throws Exception {
		return row(app, (RecyclerView) app.view(listId), text);
	}

	/** The row of the list (one of several on the screen) that shows the text, scrolled into view; waits for it. */
	public static View row(App app, RecyclerView list, String text) throws Exception {
		View[] found = new View[1];
		app.until(() -> {
			for (int i = 0; i < list.getAdapter().getItemCount() && found[0] == null; i++) {
				list.scrollToPosition(i);
				list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
				RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
				if (holder != null && text(holder.itemView).contains(text)) {
					found[0] = holder.itemView;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps the cell of the Mine tab's menu grid that shows the icon (a drawable id), as a person does. */
	public static void menu(App app, int icon) throws Exception {
		mineIcon(app, icon).performClick();
		app.step();
	}

	/** Whether the main screen's tab at this position shows its unread dot. */
	public static boolean tabDot(App app, int tab) {
		TabHost tabs = (TabHost) app.view(android.R.id.tabhost);
		String title = app.current().getResources().getStringArray(R.array.tab_student_titles)[tab];
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(tabs)).getSpecByTag(title));
		return spec.getIndicatorAsView().findViewById(R.id.tabUnread).getVisibility() == View.VISIBLE;
	}

	/** The texts a view shows, one a line. */
	public static String text(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup
				&& i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The cell of the Mine tab's menu grid that shows the icon, for a tap. */
	public static View mineIcon(App app, int drawable) {
		ViewGroup grid = (ViewGroup) app.view(R.id.gl_mine);
		for (int i = 0; i < grid.getChildCount(); i++) {
			ViewGroup cell = (ViewGroup) grid.getChildAt(i);
			if (shadowOf(((ImageView) cell.getChildAt(0)).getDrawable()).getCreatedFromResId() == drawable) {
				return cell;
			}
		}
		throw new AssertionError("no " + app.current().getResources().getResourceEntryName(drawable) + " on the Mine tab");
	}
}
