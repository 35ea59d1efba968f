package unnamed;

import com.gartenix.biqin.R;

/**
 * Attribute arrays of the app's own custom views, as obtainStyledAttributes expects them. They are
 * the declare-styleable arrays aapt generates (res/values/attrs.xml), so the indexes the views read
 * follow the attr order there.
 */
public final class StyleableIds {
  public static final class styleable {
    /** CourseTableView / CourseTableViewNew: 0 = day count, 1 = period count. */
    public static final int[] CourseTable = R.styleable.CourseTable;
    /** DeleteEditText: 0 = delete icon drawable. */
    public static final int[] DeleteEdit = R.styleable.DeleteEdit;
  }
}
