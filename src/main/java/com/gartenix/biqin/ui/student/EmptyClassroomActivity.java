/*
 * Gathers the inputs of an empty-classroom search (a date, a range of class periods and an
 * optional campus) and opens EmptyClassroomResultActivity with them in a Bundle. onCreate builds
 * the date, period and campus dialogs, fills the time field with today's date and requests the
 * campus list; onSuccess fills the list the campus dialog shows. The date dialog keeps isToday,
 * which the period dialog reads to refuse periods that have already started today, using start
 * times from the local AttendanceHelper store. onClick_Event opens the dialogs and, for the query
 * button, checks that a date and both period bounds are set before switching activity.
 */
package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.Campus;
import com.gartenix.business.model.ClassTime;
import com.gartenix.business.packet.CampusListRequest;
import com.gartenix.business.packet.CampusListResponse;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.AttendanceHelper;
import unnamed.ClassIndexDialog;
import unnamed.DateSelectDialog;
import unnamed.DateUtils;
import unnamed.ListPickerDialog;
import unnamed.ToastUtils2;

/**
 * 空教室查询
 */
@ContentView(R.layout.activity_empty_clossroom)
public class EmptyClassroomActivity extends BaseActivity implements ApiCallback<CampusListResponse> {
    /**
     * Request id passed to send() for the campus list; onSuccess does not check it.
     */
    private static final int REQUEST_CAMPUS_LIST = 1;
    @Resource(R.id.tv_empty_room_time)
    private TextView timeText;// 时间选择的text
    private DateSelectDialog datePicker;// 年月日选择的dialog
    private ClassIndexDialog classIndexPicker;// 课节选择Dialog
    @Resource(R.id.tv_empty_room_campus)
    private TextView campusText;// 选择校区
    private Campus selectedCampus;// 选择的校区
    @Resource(R.id.tv_empty_room_class_index)
    private TextView classIndexText;// 课节选择的text
    /**
     * 0 means no period chosen yet; the query button refuses to continue while either bound is 0
     * or less.
     */
    private int startIndex = 0;// 起始课节
    private int endIndex = 0;// 结束课节
    /**
     * Starts true because onCreate fills the time field with today's date.
     */
    private boolean isToday = true;// 是否是当天
    private ListPickerDialog<Campus> campusPicker;// 选择校区的Dialog
    /**
     * After a successful reply, its first entry is a locally built all-classrooms campus with id
     * -1, followed by the server's campuses.
     */
    private List<Campus> campuses;// 校区结果集
    private AttendanceHelper dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("空教室查询");
        dbManager = AttendanceHelper.getInstance(this);

        // 设置日期选择器
        Calendar calendar = Calendar.getInstance();
        // Both year values are overwritten by the branch below; only that branch decides the
        // range.
        int endYear = calendar.get(Calendar.YEAR);
        int startYear = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so months above 8 are October to December. Then the picker
        // spans year Y to Y+1; in any earlier month it spans Y-1 to Y.
        if(month > 8){
            startYear = calendar.get(Calendar.YEAR);
            endYear = calendar.get(Calendar.YEAR) + 1;
        }else{
            startYear = calendar.get(Calendar.YEAR) - 1;
            endYear = calendar.get(Calendar.YEAR) ;
        }
        datePicker = new DateSelectDialog(EmptyClassroomActivity.this);
        datePicker.setDate(startYear,endYear);
        datePicker.setTitleText("指定日期");
        datePicker.setConfirmListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Date date = datePicker.getDate();
                String s = DateUtils.formatDate(date,"yyyy/MM/dd");
                // Today is formatted and parsed back as yyyy/MM/dd to drop the time of day, so the
                // picked date and today compare at midnight.
                Date dateCurrent = DateUtils.parseDate(DateUtils.formatDate(new Date(), "yyyy/MM/dd"), "yyyy/MM/dd");
                // An earlier date is refused with a toast, and the dialog stays open because
                // cancel() is only reached in the other branch.
                if(date.before(dateCurrent)){
                    ToastUtils2.show(EmptyClassroomActivity.this,"不能选择之前的时间");
                }else{
                    timeText.setText(s);
                    if(date.getTime() == dateCurrent.getTime()){
                        //表示就是当天
                        if(!isToday){
                            startIndex = 0;
                            endIndex = 0;
                            classIndexText.setText("");
                        }
                        isToday = true;
                    }else{
                        isToday = false;
                    }
                    datePicker.cancel();
                }
            }

        });

        // 设置课节选择器
        classIndexPicker = new ClassIndexDialog(EmptyClassroomActivity.this);
        classIndexPicker.setTitleText( "空闲课节");
        classIndexPicker.setConfirmListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                int startClass = classIndexPicker.getStartIndex();
                int endClass = classIndexPicker.getEndIndex();
                // An end before the start is refused; equal bounds are allowed and mean a single
                // period.
                if(endClass < startClass){
                    ToastUtils2.show(getApplicationContext(), "结束的节数不能小于开始节数");
                }else{
                    // 如果选择了当天,查询数据库的classtime
                    if(isToday){
                        ClassTime classTime = null;
                        try {
                            // Only the start period's row (indexs equal to startClass) is looked
                            // up. If no row is found or either time fails to parse, the check is
                            // skipped and the range is accepted.
                            classTime = dbManager.findFirst(ClassTime.class, "indexs=?",new String[]{String.valueOf(startClass)});
                            if(classTime != null){
                                // Both times are parsed from HH:mm alone, so only the time of day
                                // is compared. Example: at 10:05 a period starting 10:00 is
                                // refused, while one starting 10:30 is accepted.
                                Date dateCurrent = DateUtils.parseDate(DateUtils.formatDate(new Date(), "HH:mm"), "HH:mm");
                                Date classStartDate = DateUtils.parseDate(classTime.getStartTime(), "HH:mm");
                                if(dateCurrent != null && classStartDate!= null){
                                    if(dateCurrent.getTime() >= classStartDate.getTime()){
                                        ToastUtils2.show(EmptyClassroomActivity.this,"不能选择之前的课节");
                                        return;
                                    }
                                }
                            }
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                    startIndex = startClass;
                    endIndex = endClass;
                    // The field shows "4" for a single period and "3-5" for a range.
                    if(startClass == endClass){
                        classIndexText.setText(String.valueOf(startClass));
                    }else{
                        classIndexText.setText(startClass + "-" + endClass);
                    }

                    classIndexPicker.cancel();
                }
            }
        });

        // -------------设置校区选择器
        campusPicker = new ListPickerDialog<Campus>(this);
        campusPicker.initCancelButton();
        // Picking an entry stores it as selectedCampus; until then selectedCampus is null and no
        // campus is sent.
        campusPicker.setItemClickListener(new ListPickerDialog.ItemClickListener<Campus>() {


            @Override
            public void onItemClick2(View view, Campus t, int position) {
                selectedCampus = t;
                campusText.setText(t.getName());
            }
        });
        campuses = new ArrayList<Campus>();
        // The initial date uses the same yyyy/MM/dd pattern the date dialog writes and the result
        // screen parses.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String currentDate = dateFormat.format(new Date());
        timeText.setText(currentDate);
        requestCampuses();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void requestCampuses() {// 请求数据
        CampusListRequest request = new CampusListRequest();
        MApplication.apiRequest.send(request, this, REQUEST_CAMPUS_LIST);
    }

    @Override
    @OnClick(ids = {R.id.ll_empty_room_time, R.id.ll_empty_room_class_index, R.id.ll_empty_room_campus, R.id.btn_empty_classroon_query})
    public void onClick_Event(View view) {
        super.onClick_Event(view);
        switch (view.getId()) {
            case R.id.ll_empty_room_time:// 日期选择
                datePicker.show();
                break;
            case R.id.ll_empty_room_class_index:
                classIndexPicker.show();
                break;
            case R.id.ll_empty_room_campus:// 选择校区
                // Shows whatever campuses holds; the list is empty until a status-0 campus reply
                // has arrived.
                campusPicker.showItems(campuses);// 显示校区选择
                break;
            case R.id.btn_empty_classroon_query:
                if(TextUtils.isEmpty(timeText.getText().toString())){
                    ToastUtils2.show(EmptyClassroomActivity.this,"请选择日期");
                    return;
                }
                // Both bounds must be positive; they are only set by an accepted choice in the
                // period dialog.
                if(startIndex <= 0 || endIndex <= 0){
                    ToastUtils2.show(EmptyClassroomActivity.this,"请选择空闲课节");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("time", timeText.getText().toString());
                bundle.putInt("startIndex", startIndex);
                bundle.putInt("endIndex", endIndex);
                // Only positive ids are stored, so the all-classrooms entry (-1) or no choice
                // leaves campusId out of the bundle.
                if(selectedCampus != null && selectedCampus.getId() > 0){
                    bundle.putLong("campusId", selectedCampus.getId());
                }
                switchToActivity(EmptyClassroomResultActivity.class, bundle);
                break;
        }
    }
    @Override
    public void onFailure(int requestId) {

    }
    @Override
    public void onSuccess(CampusListResponse response, int method) {
        int status = response.getQuery().getStatus();
        // A status-0 reply rebuilds the list from scratch; any other status keeps the old entries.
        if (status == 0) {
            campuses.clear();
            Campus campus = new Campus();
            campus.setName("所有教室");
            campus.setId(-1l);
            campuses.add(campus);
            campuses.addAll(response.getQuery().getCampuses());
        }
    }
    @Override
    public void onStart(int method) {

    }
    @Override
    public void onFinish(int method) {

    }
    @Override
    public void onLoginOut(int method) {

    }
    @Override
    public void onCache(CampusListResponse response, int method) {

    }
    @Override
    public void onOptionFast(int errorCode, int method) {

    }

}
