/*
 * Shows campuses in a side list and, for the tapped campus, a CampusClassroomFragment in the
 * content area; a search entry opens SearchClassroomActivity instead. onSuccess turns the campus
 * list into one fragment per campus in the same order, so a list position doubles as a fragment
 * index. selectedIndex and each Campus's select flag together track the highlighted row. Whatever
 * the search screen returns with RESULT_OK becomes this activity's result.
 */
package com.gartenix.biqin.ui.student;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.ui.teacher.SearchClassroomActivity;
import com.gartenix.business.model.Campus;
import com.gartenix.business.packet.CampusListRequest;
import com.gartenix.business.packet.CampusListResponse;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.gartenix.openapi.view.annatation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

import unnamed.CampusClassroomFragment;
import unnamed.CommonAdapter;
import android.support.v4.app.FragmentTransaction;
import unnamed.ViewHolder;

@ContentView(R.layout.activity_choose_classroom)
public class ChooseClassroomActivity extends BaseActivity {

    /**
     * The only request code this screen starts; onActivityResult does not check it.
     */
    private static final int REQUEST_SEARCH_CODE = 1;
    @Resource(R.id.lv_classroom_campus)
    private ListView campusListView;
    private CampusAdapter adapter;
    private List<Campus> campuses;
    private List<Fragment> fragments;
    /**
     * Starts at 0, matching the first campus that onSuccess marks selected.
     */
    private int selectedIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择上课位置");
        campuses = new ArrayList<>();
        fragments = new ArrayList<>();
        adapter = new CampusAdapter(this, campuses, R.layout.item_campus);
        campusListView.setAdapter(adapter);

        requestCampusList();
    }

    @Override
    @OnClick({R.id.fl_classroom_search})
    public void onClick_Event(View view) {
        super.onClick_Event(view);
        switch (view.getId()) {
            case R.id.fl_classroom_search:
                Bundle bundle = new Bundle();
                bundle.putString("INPUT_HINT", "请输入教室名称");
                bundle.putString("TITLE", "选择上课位置");
                switchToActivityForResult(SearchClassroomActivity.class, bundle, REQUEST_SEARCH_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whatever its requestCode, is passed on unchanged and this screen closes;
        // a cancelled search keeps it open.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Same effect as showFragment(0); replace swaps out whatever fragment the container held.
     */
    private void showFirstFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_classroom_content, this.fragments.get(0));
        transaction.commit();
    }

    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_classroom_content, this.fragments.get(index));
        transaction.commit();
    }

    /**
     * Page 1 with a 1000-row limit, so all campuses come in one response.
     */
    private void requestCampusList() {
        CampusListRequest request = new CampusListRequest();
        Table table = request.getQuery().getTable();
        table.setLimit(1000);
        table.setPage(1);
        MApplication.apiRequest.send(request, this, 1);
    }

    /**
     * On status 0 the campus list is replaced and one fragment is built per campus. The first
     * fragment is shown and its row highlighted, and setData passes the list to the adapter.
     */
    public void onSuccess(CampusListResponse response, int what) {
        if (response.getQuery().getStatus() == 0) {
            this.campuses.clear();
            this.campuses.addAll(response.getQuery().getCampuses());
            for (Campus campus : this.campuses) {
                CampusClassroomFragment fragment = CampusClassroomFragment.newInstance(campus);
                fragments.add(fragment);
            }
            showFirstFragment();
            adapter.getItem(0).setSelect(true);
            adapter.setData(campuses);
        }
    }

    public void onStart(int what) {

    }

    public void onFinish(int what) {
    }

    /**
     * Cached campuses only refill the list; no fragments are built and the adapter is not given
     * the list, so nothing appears until onSuccess.
     */
    public void onCache(CampusListResponse response, int what) {
        if (response.getQuery().getStatus() == 0) {
            this.campuses.clear();
            this.campuses.addAll(response.getQuery().getCampuses());

        }
    }


    @OnItemClick({R.id.lv_classroom_campus})
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears the old highlight before setting the new one so only one campus stays marked,
        // then shows the fragment at the same position.
        adapter.getItem(selectedIndex).setSelect(false);
        adapter.getItem(position).setSelect(true);
        adapter.refresh();
        selectedIndex = position;
        showFragment(selectedIndex);
    }

    class CampusAdapter extends CommonAdapter<Campus> {

        /**
         * Colours are resolved once in the constructor; API 23 and later use the theme-aware
         * getColor overload, older versions the single-argument one.
         */
        private int whiteColor;
        private int backgroundColor;
        private int greenTextColor;
        private int grayTextColor;

        public CampusAdapter(Context context, List<Campus> data, int layoutId) {
            super(context, data, layoutId);
            if (Build.VERSION.SDK_INT >= 23) {
                whiteColor = getResources().getColor(R.color.white, getTheme());
                backgroundColor = getResources().getColor(R.color.bg_all, getTheme());
                greenTextColor = getResources().getColor(R.color.green_main_text, getTheme());
                grayTextColor = getResources().getColor(R.color.text_gray2, getTheme());
            } else {
                whiteColor = getResources().getColor(R.color.white);
                backgroundColor = getResources().getColor(R.color.bg_all);
                greenTextColor = getResources().getColor(R.color.green_main_text);
                grayTextColor = getResources().getColor(R.color.text_gray2);
            }
        }

        @Override
        public void convert(ViewHolder holder, Campus campus, int position) {
            // The cast needs the row layout's root view to be a TextView.
            TextView textView = (TextView) holder.getItemView();
            textView.setText(campus.getName());
            textView.setSelected(campus.isSelect());

            // The selected row gets a white background with green text; the others get the page
            // background and gray text.
            if (campus.isSelect()) {
               textView.setBackgroundColor(whiteColor);
                textView.setTextColor(greenTextColor);

            } else {
                textView.setBackgroundColor(backgroundColor);
                textView.setTextColor(grayTextColor);
            }
        }
    }
}
