package com.gartenix.biqin.testing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.login.LoginActivity;
import com.gartenix.biqin.ui.student.MainStudentActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import unnamed.DensityUtil;

/** Steps a person takes that several job tests share. */
public final class Steps {
	private Steps() {
	}

	/** The main screen, reached from the launcher by logging in (not the first start). */
	public static App logIn(String account, String password) throws Exception {
		DensityUtil.putBoolean(RuntimeEnvironment.getApplication(), "isFirst", false);
		App app = App.launch();
		app.waitFor(LoginActivity.class);
		app.type(R.id.et_login_school, StandIn.SCHOOL_CODE).type(R.id.et_login_account, account)
				.type(R.id.et_login_password, password).click(R.id.btn_login);
		app.waitFor(MainStudentActivity.class);
		return app;
	}

	/** The row of a list on the screen that shows the text, scrolled into view; waits for it. */
	public static View row(App app, int listId, String text) throws Exception {
		RecyclerView list = (RecyclerView) app.view(listId);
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
}
