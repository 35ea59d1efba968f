/*
 * Lets the user pick which classmates attend, by tapping rows or through three radio buttons
 * (everyone, odd-ending student ids, even-ending student ids), and hands the choice back to the
 * caller. onCreate reads an earlier selection and a class id from the INTENT_BUNDLE extra, then
 * requests the classmate list. handleClassmateList rebuilds the shared users list, re-marks
 * earlier picks, sorts it and syncs the radio group. Row taps and radio changes both change the
 * selected flag on the same User objects the adapter draws, and updateCheckStates keeps the radio
 * group in line with those flags. The confirm button packs the chosen ids and three mode flags
 * into the same bundle and returns RESULT_OK.
 */
package com.gartenix.biqin.ui.student;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.User;
import com.gartenix.business.model.Where;
import com.gartenix.business.packet.ClassmateListRequest;
import com.gartenix.business.packet.ClassmateListResponse;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.CommonAdapter;
import unnamed.QueryAction;
import unnamed.ViewHolder;

@ContentView(R.layout.activity_choose_class_people)
public class ChooseClassPeopleActivity extends BaseActivity {

    @Resource(R.id.rg_people_number)
    private RadioGroup radioGroup;
    @Resource(R.id.lv_people_number)
    private ListView listView;
    private UserAdapter adapter;
    /**
     * Shared by the adapter, selectByMode, updateCheckStates and onClick_Event; each User's
     * selected flag holds the selection state.
     */
    private List<User> users;
    /**
     * Ids handed in by the caller, used only to re-mark rows once the list arrives; a null or
     * empty list makes the screen start with everyone selected.
     */
    private List<Long> selectedIds = null;
    @Resource(R.id.rb_people_all)
    private RadioButton allButton;
    @Resource(R.id.rb_people_single_week)
    private RadioButton singleWeekButton;
    @Resource(R.id.rb_people_biweekly)
    private RadioButton biweeklyButton;
    /**
     * Stays 0 when the caller passes none, which makes the request use the unfiltered action.
     */
    private long classId;

    public static final String KEY_SELECTED_USER = "selectedUsers";

    public static final String KEY_CLASS_ID = "classId";

    /**
     * These three flags go both ways: onCreate reads them to preselect a radio button, and the
     * confirm button writes them back.
     */
    public static final String KEY_IS_ALL = "isAll";
    public static final String KEY_IS_SINGLE = "isSingle";
    public static final String KEY_IS_DOUBLE = "isDouble";

    @Override
    public void onClick_Event(View view) {
        super.onClick_Event(view);
        switch (view.getId()) {
            case R.id.btn_right:
                ArrayList<Long> list = new ArrayList<>();
                boolean isAll = false;
                boolean isSingle = true;
                boolean isDouble = true;
                // Works out the flags from the final selection. isSingle survives only if every
                // selected id ends odd and every unselected one ends even; isDouble is the mirror
                // case. Parity uses the char code, which matches the digit because '0' is 48 and
                // '1' is 49, and an empty id becomes 0 and counts as even. Example: ids ending 1,
                // 2, 3 with the first and third selected leave isSingle true and isDouble false.
                for (User user : users) {
                    char c = TextUtils.isEmpty(user.getStudentId()) ? 0 : user.getStudentId().charAt(user.getStudentId().length() - 1);
                    if (user.isSelected()) {
                        list.add(user.getId());
                        if (c % 2 == 1) {
                            isDouble = false;
                        } else {
                            isSingle = false;
                        }
                    } else {
                        if (c % 2 == 1) {
                            isSingle = false;
                        } else {
                            isDouble = false;
                        }
                    }
                }
                // The incoming bundle is reused, so classId and any other caller keys travel back
                // unchanged.
                Intent intent = getIntent();
                Bundle bundle = intent.getBundleExtra("INTENT_BUNDLE");
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // With an empty class list this is also true, until the empty-selection check
                // below clears it.
                isAll = (list.size() == users.size());

                // No selection reports no mode, even where the loop left one flag true; for
                // example, when every id ends even and none is selected, isSingle would still be
                // true.
                if (list.size() == 0) {
                    isAll = false;
                    isSingle = false;
                    isDouble = false;
                }
                bundle.putBoolean(KEY_IS_ALL, isAll);
                bundle.putBoolean(KEY_IS_SINGLE, isSingle);
                bundle.putBoolean(KEY_IS_DOUBLE, isDouble);

                bundle.putSerializable(KEY_SELECTED_USER, list);
                intent.putExtra("INTENT_BUNDLE", bundle);
                // onBackPressed then leaves the screen with this result already set.
                setResult(RESULT_OK, intent);
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择上课人数");
        Button right = (Button) findViewById(R.id.btn_right);
        right.setVisibility(View.VISIBLE);
        right.setText("确定");

        // A missing INTENT_BUNDLE leaves classId at 0 and nothing preselected.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("INTENT_BUNDLE");

        if (bundle != null) {

            selectedIds = (List<Long>) bundle.getSerializable(KEY_SELECTED_USER);
            boolean isAll = bundle.getBoolean(KEY_IS_ALL);
            boolean isSingle = bundle.getBoolean(KEY_IS_SINGLE);
            boolean isDouble = bundle.getBoolean(KEY_IS_DOUBLE);

            if (selectedIds == null || selectedIds.size() == 0) {
                isAll = false;
                isSingle = false;
                isDouble = false;
            }

            classId = bundle.getLong(KEY_CLASS_ID);

            // The radio group has no listener yet and users is not yet created, so these calls
            // only set button state and change no rows.
            if (isAll) {
                radioGroup.check(R.id.rb_people_all);
            } else {
                if (isSingle) {
                    radioGroup.check(R.id.rb_people_single_week);
                } else if (isDouble) {
                    radioGroup.check(R.id.rb_people_biweekly);
                }
            }
        }

        users = new ArrayList<>();
        adapter = new UserAdapter(this, users, R.layout.item_people_number);
        // Tapping a row toggles only that user, then updateCheckStates works out which radio
        // button, if any, still describes the selection.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.getItem(position).setSelected(!adapter.getItem(position).isSelected());
                adapter.notifyDataSetChanged();
                updateCheckStates();
            }
        });
        // Checking a button rewrites every user's flag through selectByMode; the isChecked guards
        // apply a mode only while its button is actually checked. Any other id, such as the one
        // clearCheck reports, falls to default and only redraws.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_people_all:
                        if (allButton.isChecked()) {
                            selectByMode(0);
                        }
                        break;
                    case R.id.rb_people_single_week:
                        if (singleWeekButton.isChecked()) {
                            selectByMode(1);
                        }
                        break;
                    case R.id.rb_people_biweekly:
                        if (biweeklyButton.isChecked()) {
                            selectByMode(2);
                        }
                        break;
                    default:
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);
        loadUsers();
    }

    // Mode 0 selects everyone, 1 the students whose id ends in an odd digit, 2 those ending in an even one
    private void selectByMode(int mode) {
        // An empty id gives char 0, so mode 2 selects it as even; a mode other than 0 to 2 changes
        // no flag.
        for (User u : users) {
            try {
                char c = TextUtils.isEmpty(u.getStudentId()) ? 0 : u.getStudentId().charAt(u.getStudentId().length() - 1);
                if (mode == 0) {
                    u.setSelected(true);
                } else if (mode == 1) {
                    u.setSelected(c % 2 == 1);
                } else if (mode == 2) {
                    u.setSelected(c % 2 == 0);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private void loadUsers() {
        requestClassmateList();


    }

    /**
     * Asks for page 1 with a 1000-row limit, so the whole class comes in one response. With a
     * class id the query uses action TWO and a Where on that class, otherwise action ONE with no
     * filter. The progress dialog shown here is dismissed in onFinish.
     */
    private void requestClassmateList() {
        ClassmateListRequest request = new ClassmateListRequest();

        if (classId > 0) {
            request.getQuery().setAction(QueryAction.TWO);
            Where where = new Where();
            where.setClassId(classId);
            request.getQuery().getTable().setWhere(where);
        } else {
            request.getQuery().setAction(QueryAction.ONE);
        }

        request.getQuery().getTable().setPage(1);
        request.getQuery().getTable().setLimit(1000);
        progressDialogShow();
        MApplication.apiRequest.send(request, this,0);
    }

    /**
     * Runs for both the cached and the network response. Clearing users first means a second call
     * replaces the list rather than appending to it. A non-zero status leaves the list and radio
     * state untouched.
     */
    private void handleClassmateList(ClassmateListResponse response) {
        if(response.getQuery().getStatus() == 0) {
            List<User> list = response.getQuery().getUsers();
            users.clear();
            for (int i = 0; list != null && i < list.size(); i++) {
                User u = list.get(i);

                // Marks each incoming user whose id is in the caller's earlier selection; the
                // inner loop stops at the first match.
                if (selectedIds != null && selectedIds.size() > 0) {
                    for(Long userId: selectedIds) {
                        if (userId == u.getId()) {
                            u.setSelected(true);
                            break;
                        }
                    }
                }
                users.add(u);
            }
            // getSortedDay returns the same list it was given, so the adapter still holds it.
            users = getSortedDay(users);
            // updateCheckStates runs before the fallback below so that an earlier selection
            // decides the radio button. With no earlier selection, checking allButton fires the
            // group listener, which selects everyone.
            updateCheckStates();
            adapter.refresh();
            if (selectedIds == null || selectedIds.size() == 0) {
                allButton.setChecked(true);
            }
        }
    }

    /**
     * Sorts the list in place by studentId and returns that same list. Numeric ids compare by
     * value: "1001" sorts before "1003" because 1001 is less than 1003.
     */
    public static List<User> getSortedDay(List<User> users) {
        Collections.sort(users, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return compareUsers((User) object1, (User) object2);
            }

            public int compareUsers(User user1, User user2) {
                String studentId1 = user1.getStudentId();
                String studentId2 = user2.getStudentId();


                int result = 0;
                // If either id is empty the pair counts as equal, and since Collections.sort is
                // stable such pairs keep their response order.
                if (!TextUtils.isEmpty(studentId1) && !TextUtils.isEmpty(studentId2)) {
                    try {
                        long id1 = Long.parseLong(studentId1);
                        long id2 = Long.parseLong(studentId2);
                        result = Long.compare(id1, id2);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // A numeric id sorts before a non-numeric one.
                        if (TextUtils.isDigitsOnly(studentId1) != TextUtils.isDigitsOnly(studentId2)) {
                            return TextUtils.isDigitsOnly(studentId1) ? -1 : 1;
                        }
                        // Non-numeric ids: compare up to the last three characters
                        char c1 = 0;
                        char c2 = 0;


                        // Walks back from the end: last characters first, then the second and
                        // third from last. Example: "A12" and "B12" tie on '2' and on '1', then
                        // 'A' minus 'B' gives -1. If either id is too short for the next step, c1
                        // and c2 keep their equal values and the result stays 0.
                        c1 = studentId1.charAt(studentId1.length() - 1);
                        c2 = studentId2.charAt(studentId2.length() - 1);
                        if (c1 != c2) {
                            result = c1 - c2;
                        } else {
                            if (studentId1.length() > 1 && studentId2.length() > 1) {
                                c1 = studentId1.charAt(studentId1.length() - 2);
                                c2 = studentId2.charAt(studentId2.length() - 2);
                            }

                            if (c1 != c2) {
                                result = c1 - c2;
                            } else {

                                if (studentId1.length() > 2 && studentId2.length() > 2) {
                                    c1 = studentId1.charAt(studentId1.length() - 3);
                                    c2 = studentId2.charAt(studentId2.length() - 3);
                                }
                                if (c1 != c2) {
                                    result = c1 - c2;
                                }
                            }
                        }
                    }
                }
                return result;
            }
        });
        return users;
    }

    public void onFinish(int what) {
        progressDialogDismiss();
    }

    public void onSuccess(ClassmateListResponse response, int what) {
        handleClassmateList(response);
    }


    /**
     * Cached data takes the same path; a later network response rebuilds the list again.
     */
    public void onCache(ClassmateListResponse response, int what) {
        handleClassmateList(response);
    }

    /**
     * isAll needs every user selected. isSingle stays true only while no odd-ending user is
     * unselected, and isDouble likewise for even-ending ones. isCheckSingle and isCheckDouble
     * record whether any odd or even user is selected.
     */
    private void updateCheckStates() {
        boolean isAll = true;
        boolean isCheckSingle = false;
        boolean isCheckDouble = false;
        boolean isSingle = true;
        boolean isDouble = true;
        for (User u : users) {
            char c = 0;
            try {
                c = TextUtils.isEmpty(u.getStudentId()) ? 0 : u.getStudentId().charAt(u.getStudentId().length() - 1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (!u.isSelected()) {
                isAll = false;
                if (c % 2 == 0) {
                    isDouble = false;
                } else {
                    isSingle = false;
                }
            } else {
                if (c % 2 == 0) {
                    isCheckDouble = true;
                } else {
                    isCheckSingle = true;
                }
            }
        }

        // On a partial selection the group is cleared, then biweekly is checked only when every
        // even-ending user and no odd-ending one is selected, and single-week in the mirror case.
        // The listener then reapplies that mode, which matches the current flags, so no row
        // changes. Example: 2 and 4 selected, 1 and 3 not, checks biweekly.
        if (!isAll) {
            radioGroup.clearCheck();
            if (isDouble == false) {
                biweeklyButton.setChecked(false);
            } else {
                if (isCheckSingle == false) {
                    biweeklyButton.setChecked(true);
                }
            }
            if (isSingle == false) {
                singleWeekButton.setChecked(false);
            } else {
                if (isCheckDouble == false) {
                    singleWeekButton.setChecked(true);
                }
            }
        } else {
            // If the listener fires here, selectByMode(0) keeps everyone selected, so the flags do
            // not change.
            allButton.setChecked(true);
        }
    }

    /**
     * Draws each user with a check image chosen from its selected flag, plus name and student id.
     */
    class UserAdapter extends CommonAdapter<User> {

        public UserAdapter(Context context, List<User> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, User user, int position) {
            ImageView checkImage = holder.findView(R.id.iv_item_people_check);
            TextView nameText = holder.findView(R.id.tv_item_people_name);
            TextView studentText = holder.findView(R.id.tv_item_people_studentid);

            if (user.isSelected()) {
                checkImage.setImageResource(R.drawable.curriculum_btn_choose2_gray_pressed);
            } else {
                checkImage.setImageResource(R.drawable.curriculum_btn_choose2_gray_normal);
            }
            nameText.setText(user.getName());
            studentText.setText(user.getStudentId());
        }
    }
}
