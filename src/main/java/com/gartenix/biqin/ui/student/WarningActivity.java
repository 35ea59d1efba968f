/*
 * Shows a paged, pull-to-refresh list of attendance warnings, with a fixed header card that lists
 * the truancy rules from the cached settings. Paging state is kept in pageIndex and totalCount:
 * refresh resets to page 1, load-more moves forward, and a failed request steps the page back.
 * Each page from the server is handled in handleWarningList, which fills the shared warnings list
 * that WarningAdapter renders. Tapping a row opens UserAttendanceDetailsActivity for that
 * warning's student, or for the current user when the warning has no student.
 */
package com.gartenix.biqin.ui.student;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.ui.teacher.UserAttendanceDetailsActivity;
import com.gartenix.business.model.Item;
import com.gartenix.business.model.Student;
import com.gartenix.business.model.Warning;
import com.gartenix.business.packet.AttendanceWarningListRequest;
import com.gartenix.business.packet.AttendanceWarningListResponse;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.BaseRecyclerAdapter;
import unnamed.DateUtils;
import unnamed.RecyclerViewHolder;
import unnamed.ToastUtils2;
import unnamed.WeekFormatter;

@ContentView(R.layout.activity_wanning)
public class WarningActivity extends BaseActivity implements XRecyclerView.LoadingListener {
    @Resource(R.id.recycler_list)
    private XRecyclerView recyclerList;
    @Resource(R.id.ll_empty)
    private WarningAdapter adapter;
    /**
     * Rows from every page loaded so far; the same list instance is handed to the adapter.
     */
    private List<Warning> warnings;
    /**
     * Page to request next, starting at 1.
     */
    private int pageIndex = 1;
    /**
     * Total row count reported by the server, used by onLoadMore to decide whether more pages
     * exist.
     */
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("考勤预警");
        warnings = new ArrayList<>();
        recyclerList.setLayoutManager(new LinearLayoutManager(this));
        // The header reuses the row layout and hides the time, new-badge and hint views, so only a
        // title and the rules text remain.
        View headerView = getLayoutInflater().inflate(R.layout.item_wannig, null, false);
        headerView.findViewById(R.id.iv_item_wanning_new).setVisibility(View.GONE);
        headerView.findViewById(R.id.tv_item_wanning_time).setVisibility(View.GONE);
        headerView.findViewById(R.id.tv_item_wanning_hint).setVisibility(View.GONE);
        headerView.findViewById(R.id.rl_item_wanning_content).setBackgroundResource(R.drawable.shape_warning_header);
        TextView tvTitle = (TextView) headerView.findViewById(R.id.tv_item_wanning_title);
        TextView tvContent = (TextView) headerView.findViewById(R.id.tv_item_wanning_content);
        tvTitle.setText("出勤违纪处分条例");
        // Each rule's content goes on its own line; if the settings or rules are not available,
        // the content view keeps its layout text.
        if (AppConstants.settingResponse != null && AppConstants.settingResponse.getTruantWarningRules() != null) {
            StringBuilder content = new StringBuilder();
            for (Item item : AppConstants.settingResponse.getTruantWarningRules()) {
                content.append(item.getContent()).append("\n");
            }
            tvContent.setText(content.toString());
        }
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter = new WarningAdapter(this, warnings);
        // The header is added before the adapter is set on the list.
        recyclerList.addHeaderView(headerView);
        recyclerList.setAdapter(adapter);
        recyclerList.setLoadingListener(this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Clicks at position 0 are ignored; other positions map to a list index by
                // subtracting 2, so position 2 opens warnings.get(0).
                if (position > 0) {
                    Student student = adapter.getItem(position - 2).getStudent();
                    long id = 0L;
                    // A warning without a student, or with an id of 0 or less, opens the current
                    // user's own attendance details.
                    if (student == null || student.getId() <= 0) {
                        id = AppConstants.currentUser.getId();
                    } else {
                        id = student.getId();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", id);
                    bundle.putInt("from", UserAttendanceDetailsActivity.FROM_WARNNING);
                    switchToActivity(UserAttendanceDetailsActivity.class, bundle);
                }
            }
        });
        // Loads page 1 on first display.
        loadWarnings();
    }

    private void loadWarnings() {
        AttendanceWarningListRequest request = new AttendanceWarningListRequest();
        // Only the page number is set on the request; the response is delivered with api id 1.
        request.getQuery().getTable().setPage(pageIndex);
        MApplication.apiRequest.send(request, this, 1);
    }

    private void handleWarningList(AttendanceWarningListResponse response) {
        if (response.getQuery().getStatus() == 0) {
            totalCount = response.getQuery().getTotal();
            // Page 1 replaces the list, while later pages are appended, so a refresh doesn't
            // duplicate rows.
            if (this.pageIndex == 1) {
                warnings.clear();
            }
            List<Warning> pageWarnings = response.getQuery().getWarnings();
            if (pageWarnings != null) warnings.addAll(pageWarnings);
            adapter.setData(warnings);
        }
    }

    public void onSuccess(AttendanceWarningListResponse response, int apiId) {
        handleWarningList(response);
    }

    public void onFailure(int apiId) {
        // Stepping back after a failed load-more means the next attempt requests the same page
        // again; page 1 is never decremented.
        if (pageIndex > 1) {
            pageIndex--;
        }
    }

    public void onFinish(int apiId) {
        // Both indicators are stopped after every request, whether it was a refresh or a
        // load-more.
        recyclerList.loadMoreComplete();
        recyclerList.refreshComplete();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes handleWarningList clear the old rows when the response arrives.
        pageIndex = 1;
        loadWarnings();
    }

    @Override
    public void onLoadMore() {

        // Example: with 20 rows loaded and a total of 20, no request is sent; with 20 of 35, page
        // 2 becomes page 3 and is requested.
        if (this.warnings != null && this.warnings.size() >= totalCount) {
            // Posted rather than run directly, so loadMoreComplete runs after this callback has
            // returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.show(getApplicationContext(), "没有更多数据");
                    recyclerList.loadMoreComplete();
                }
            });

        } else {
            pageIndex++;
            loadWarnings();
        }
    }

    /**
     * Renders each warning as a time, a new badge, a count summary and a title and hint that
     * depend on whether the viewer is the student.
     */
    class WarningAdapter extends BaseRecyclerAdapter<Warning> {
        int badgeColor;

        public WarningAdapter(Context cxt) {
            super(cxt);
            // Context.getColor exists from API 23 on; older devices read the color through
            // Resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                badgeColor = cxt.getColor(R.color.red_badge);
            } else {
                badgeColor = WarningActivity.this.getResources().getColor(R.color.red_badge);
            }
        }

        public WarningAdapter(Context cxt, List<Warning> list) {
            super(cxt, list);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                badgeColor = cxt.getColor(R.color.red_badge);
            } else {
                badgeColor = WarningActivity.this.getResources().getColor(R.color.red_badge);
            }
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_wannig;
        }

        @Override
        public void convert(RecyclerViewHolder holder, Warning item, int position) {
            TextView tvTime = holder.getView(R.id.tv_item_wanning_time);
            TextView tvTitle = holder.getView(R.id.tv_item_wanning_title);
            TextView tvContent = holder.getView(R.id.tv_item_wanning_content);
            TextView tvHint = holder.getView(R.id.tv_item_wanning_hint);
            ImageView ivNew = holder.getView(R.id.iv_item_wanning_new);
            // Converts the server timestamp from "yyyy-MM-dd HH:mm:ss" into the display form, for
            // example 2 March at 08:05 shows as the year, month and day followed by 08:05.
            String time = DateUtils.format(item.getTimestamp(), "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日 HH:mm");
            tvTime.setText(time);
            // Status 1 shows the new badge; every other status hides it, which also resets
            // recycled rows.
            if (item.getStatus() == 1) {
                ivNew.setVisibility(View.VISIBLE);
            } else {
                ivNew.setVisibility(View.GONE);
            }
            int truant = item.getTruant();
            // Negative counts are shown as 0, so a truant value of -1 reads as 0 lessons.
            if (truant < 0) truant = 0;
            int leave = item.getLeave();
            if (leave < 0) leave = 0;
            int delayed = item.getDelayed();
            if (delayed < 0) delayed = 0;
            int ahead = item.getAhead();
            if (ahead < 0) ahead = 0;

            // Four lines in a fixed order: truant, leaving early (ahead), late (delayed) and leave
            // taken.
            tvContent.setText("旷课：" + truant
                    + "节\n早退：" + ahead + "节\n迟到：" + delayed
                    + "节\n请假：" + leave + "节");
            long studentId = 0;
            if (item.getStudent() != null) {
                studentId = item.getStudent().getId();
            }


            // Compared with the warning's student id to choose between the own-warning text and
            // the text about another student.
            long userId = AppConstants.currentUser.getId();

            String sp;
            String punishment = item.getPunishment();
            // The viewer's own warning gets a second-person title and a plain hint to attend on
            // time.
            if (userId == studentId) {
                sp = "您旷课已达" + truant + "节，继续旷课将受到" + punishment + "！";
                tvHint.setText("请按时上课");
            } else if (studentId > 0) {
                tvHint.setText(WeekFormatter.highlightMatches("该同学继续旷课将受到" + punishment + "， 请及时教育", "警告处分", badgeColor));
                sp = item.getClassName() + " " + item.getStudent().getName() + " 同学旷课已达" + truant + "节！";
            } else {
                sp = "您旷课已达" + truant + "节，继续旷课将受到" + punishment + "！";
                tvHint.setText("请按时上课");
            }
            // The punishment text is passed as the match to highlight in the title, in badgeColor.
            tvTitle.setText(WeekFormatter.highlightMatches(sp, item.getPunishment(), badgeColor));
        }
    }
}
