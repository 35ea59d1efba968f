/*
 * Lists course schedule entries in a RecyclerView whose rows are SlidingButtonView items with a
 * delete button. The adapter listens to every row's slide events and tracks one open menu in
 * openedMenu. A row records itself when its menu opens, and starting to slide another row closes
 * it. While it is open, a tap on any row's content closes it instead of opening the item. Taps and
 * delete presses go to the constructor's context, which must implement CourseItemListener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.widgets.SlidingButtonView;
import com.gartenix.business.model.Curriculum;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SlidingButtonView.SlidingButtonListener {

    private Context context;
    private List<Curriculum> curriculums = new ArrayList<>();
    /**
     * Cast from the constructor's context; a context that does not implement CourseItemListener
     * fails the cast at construction.
     */
    private CourseItemListener listener;
    //侧滑菜单
    private SlidingButtonView openedMenu = null;
    /**
     * Read when each holder is created, so a change affects only rows created afterwards.
     */
    private Boolean slidingEnabled = true;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        return createHolder(parent, itemType);
    }

    public CourseAdapter(Context context) {
        this.context = context;
        listener = (CourseItemListener) context;
    }

    public void setSlidingEnabled(Boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    public void setCurriculums(List<Curriculum> curriculums) {
        // Null becomes an empty list, so getItemCount() never sees null.
        this.curriculums = curriculums == null ? new ArrayList<Curriculum>() : curriculums;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return curriculums.size();
    }

    public CourseHolder createHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_detail, parent, false);
        return new CourseHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CourseHolder holder2 = (CourseHolder) holder;

        // The content area is set to the full screen width on each bind, so it alone fills the
        // visible row.
        holder2.contentView.getLayoutParams().width = ResourceUtils.getScreenWidth();

        holder2.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuOpen()) {
                    closeMenu();
                } else {
                    // The layout position is read at tap time instead of the bound position, which
                    // goes stale after removeItem because other rows are not rebound.
                    int clickPosition = holder2.getLayoutPosition();
                    listener.onItemClick(v, clickPosition);
                }

            }
        });

        holder2.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickPosition = holder2.getLayoutPosition();
                listener.onDeleteBtnCilck(v, clickPosition);
            }
        });

        Curriculum curriculum = curriculums.get(position);
        holder2.titleView.setText(curriculum.getSubjectName());
        // Start week 1 and end week 16 give 第1-16周.
        holder2.weekView.setText("第" + curriculum.getStartWeek() + "-" + curriculum.getEndWeek() + "周");
        // Loop 1 and 2 pick the single-week and double-week labels; any other value shows the
        // every-week label.
        holder2.loopView.setText(curriculum.getLoop() == 1 ? "单周" : curriculum.getLoop() == 2 ? "双周" : "每周");
        holder2.classroomView.setText(curriculum.getClassroom());
        holder2.teacherView.setText(curriculum.getTeacher());
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("第");
        // Index 3 with 2 periods gives 第3-4节; a count of 1 or less shows only 第3节.
        if (curriculum.getClassNum() > 1) {
            strBuffer.append(curriculum.getClassIndex()).append("-").append(curriculum.getClassIndex() + curriculum.getClassNum() - 1);
        } else {
            strBuffer.append(curriculum.getClassIndex());
        }
        strBuffer.append("节");
        holder2.classIndexView.setText(strBuffer.toString());
    }

    /**
     * Only the removed row is notified, so the remaining rows keep the position they were bound
     * with.
     */
    public void removeItem(int position) {
        curriculums.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onMenuOpened(View v) {
        // The row whose menu opened is kept so a later tap or slide can close it.
        openedMenu = (SlidingButtonView) v;
    }

    @Override
    public void onSlideStart(SlidingButtonView slidingButtonView) {
        // Sliding the row that is already open leaves it alone; sliding any other row closes the
        // open one first.
        if (isMenuOpen() && openedMenu != slidingButtonView) {
            closeMenu();
        }
    }

    /**
     * Expects an open menu; both callers check isMenuOpen first.
     */
    public void closeMenu() {
        openedMenu.closeMenu();
        openedMenu = null;
    }

    public Boolean isMenuOpen() {
        if (openedMenu != null) {
            return true;
        } else {
            Log.i("asd", "mMenu为null");
            return false;
        }
    }

    public interface CourseItemListener {

        void onDeleteBtnCilck(View view, int position);

        void onItemClick(View view, int position);
    }

    class CourseHolder extends RecyclerView.ViewHolder {

        public TextView titleView, weekView, loopView, classroomView, teacherView, classIndexView;
        public TextView deleteView;
        public ViewGroup contentView;

        public CourseHolder(View itemView) {
            super(itemView);
            deleteView = (TextView) itemView.findViewById(R.id.tv_delete);
            titleView = (TextView) itemView.findViewById(R.id.tv_item_elective_course_title);
            weekView = (TextView) itemView.findViewById(R.id.tv_item_elective_course_week);
            loopView = (TextView) itemView.findViewById(R.id.tv_item_elective_course_loop);
            classroomView = (TextView) itemView.findViewById(R.id.tv_item_elective_course_classroom);
            teacherView = (TextView) itemView.findViewById(R.id.tv_item_elective_course_teacher);
            classIndexView = (TextView) itemView.findViewById(R.id.tv_item_elective_course_classIndex);
            contentView = (ViewGroup) itemView.findViewById(R.id.layout_content);

            ((SlidingButtonView) itemView).setEnabled(slidingEnabled);
            ((SlidingButtonView) itemView).setSlidingButtonListener(CourseAdapter.this);
        }

    }
}
