/*
 * A classmate picker that opens with the already chosen contacts from the launching intent's
 * bundle and returns the edited selection. It loads a classmate list, turns each user into a
 * Contact that is checked when its id matches a preselected one, sorts them by pinyin and shows
 * them in a ContactAdapter. The search box and the letter bar work on the list the adapter
 * currently holds. Each tap toggles a contact and keeps selectedContacts and the title count in
 * step. The right button sends selectedContacts back and finishes.
 */
package com.gartenix.biqin.ui.student;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.bean.Contact;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.biqin.widgets.DeleteEditText;
import com.gartenix.biqin.widgets.LetterBar;
import com.gartenix.business.model.User;
import com.gartenix.business.query.UserListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ContactAdapter;
import unnamed.QueryAction;
import unnamed.ResponseCallback;

/**
 * 选择同学
 */
@ContentView(R.layout.activity_index_student)
public class IndexActivity extends BaseActivity {
    private ContactAdapter adapter;
    private ArrayList<Contact> contacts = new ArrayList<>();

    /**
     * Seeded from the intent's "users" entry and handed back under "selectUses". Items come either
     * from the caller or from the rows tapped here.
     */
    private ArrayList<Contact> selectedContacts = new ArrayList<>();//已选择的用户（带有用户id）

    /**
     * Passed to setResult instead of RESULT_OK, so the caller must match on this value.
     */
    private final int resultCode = 153;
    @Resource(R.id.et_search)
    public DeleteEditText et_search;
    @Resource(R.id.letter_bar)
    public LetterBar letterBar;
    @Resource(R.id.list_view)
    public ListView listView;
    @Resource(R.id.tv_selected_letter)
    public TextView tvSelectedLetter;
    @Resource(R.id.btn_right)
    private Button rightButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("INTENT_BUNDLE");
        // The launching intent must carry an "INTENT_BUNDLE" extra, because the bundle is used
        // without a null check. Only the "users" entry inside it may be missing.
        selectedContacts = (ArrayList<Contact>) bundle.getSerializable("users");
        if (selectedContacts == null) {
            selectedContacts = new ArrayList<>();
        }
        setTitle("选择同学");
        rightButton.setText("确定");
        rightButton.setVisibility(View.VISIBLE);
        // The adapter has to exist before the listeners and the text watcher below, since all of
        // them call it.
        initAdapter();
        setListeners();
        et_search.setHint("请输入姓名");
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text restores the full list. Otherwise a contact is kept when its name or
                // its non-null pinyin contains the typed text as a case-sensitive substring.
                if (!TextUtils.isEmpty(s.toString())) {
                    List<Contact> temp = new ArrayList<Contact>();
                    for (Contact contact : contacts) {
                        if (contact.getName().contains(s) || (contact.getPinyin() != null && contact.getPinyin().contains(s))) {
                            temp.add(contact);
                        }
                    }
                    adapter.setContacts(temp);
                } else {
                    adapter.setContacts(contacts);
                }
            }
        });
        // Runs last, so the adapter and listeners are ready when the first cached or network
        // result arrives.
        loadClassmates();
    }

    @OnClick(ids = R.id.btn_right)
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                this.submitSelection();
                break;
        }
    }


    private void loadClassmates() {
        ListRequestQuery listRequestQuery = new ListRequestQuery();
        listRequestQuery.setAction(QueryAction.ONE);
        Table table = listRequestQuery.getTable();
        table.setLimit(1000);
        listRequestQuery.setNamespace("ClassmateList");
        listRequestQuery.setTable(table);
        // Both the cache hit and the network result go through getClassmateList. A cached list can
        // appear first and is then replaced, because contacts is cleared on every non-empty
        // result.
        MApplication.dataManager.send(listRequestQuery, new ResponseCallback<UserListResponseQuery>(this, progressDialog) {

            @Override
            public void onSuccess(UserListResponseQuery response, int tag) {
                super.onSuccess(response, tag);
                getClassmateList(response);
            }

            @Override
            public void onCacheSuccess(UserListResponseQuery response, int action) {
                super.onCacheSuccess(response, action);
                getClassmateList(response);
            }
        });
        progressDialogShow();
    }


    public void getClassmateList(UserListResponseQuery response) {
        List<User> users = response.getUsers();
        // A null or empty user list leaves the current contacts and adapter untouched.
        if (users != null && users.size() > 0) {
            contacts.clear();
            //如果selectedContacts中的用户id与users中获取到的id一致，那么要将该用户的selected属性设为true
            for (User user : users) {
                // The matching preselected id marks the user as selected. That flag becomes the
                // new contact's checked state a few lines below.
                for (Contact contact : selectedContacts) {
                    if (user.getId() == contact.getId()) {
                        user.setSelected(true);
                        break;
                    }
                }
                //新建一个Contact，将用户信息赋给contact
                String name = user.getName();
                String path = user.getImagePath();
                Contact contact = new Contact(name, path);
                contact.setChecked(user.isSelected());
                contact.setId(user.getId());//这里需要在contact中返回用户id
                contacts.add(contact);

            }
            // Sorting comes before the adapter update so that the letter bar's first-match scan
            // lands on the first contact in alphabetical order.
            sortByPinyin(contacts);
            adapter.setContacts(contacts);
        }
    }


    private void initAdapter() {
        letterBar.setLetterTextView(tvSelectedLetter);
        adapter = new ContactAdapter(this, contacts);
        listView.setAdapter(adapter);
    }

    private void sortByPinyin(List<Contact> contacts2) {
        Collections.sort(contacts2, new Comparator<Contact>() {
            public int compare(Contact item1, Contact item2) {
                // 按照拼音排序
                return item1.pinyin.compareTo(item2.pinyin);
            }
        });

    }

    /**
     * 监听字母条和listview的点击事件
     */
    private void setListeners() {
        letterBar.setOnLetterChangedListener(new LetterBar.OnLetterChangedListener() {

            @Override
            public void onLetterChanged(int index, String letter) {
                // Scans the rows the adapter currently shows, which may be a filtered subset, and
                // jumps to the first one whose initLetter equals the letter. With no match the
                // list does not move.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (letter.equals(adapter.getContact(i).initLetter)) {
                        listView.setSelection(i);
                        break;
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contact = adapter.getContact(position);
                contact.setChecked(!contact.checked);//当这里的改变之后，getcontact()方法就会返回改变了的Contact，
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // A contact that is in the list by equals is simply removed. A contact that is not
                // found by equals may still share an id with a preselected entry from the intent.
                // For example, preselected id 5 is shown checked; a tap unchecks it, equals finds
                // nothing, the id match removes the old entry. A second tap checks it again, no id
                // match remains, and the new object is added.
                boolean contain = false;
                if (!selectedContacts.contains(contact)) {
                    for (Contact selected : selectedContacts) {
                        if (selected.getId() == contact.getId()) {
                            contain = true;
                            if (!contact.checked) {
                                selectedContacts.remove(selected);
                            }
                            break;
                        }
                    }
                    if (!contain) {
                        selectedContacts.add(contact);
                    }
                } else {
                    selectedContacts.remove(contact);
                }

                // The count in the title follows the size of selectedContacts after this tap.
                if (selectedContacts.size() > 0) {
                    setTitle("选择同学（" + selectedContacts.size() + "）");
                } else {
                    setTitle("选择同学");
                }

            }
        });
    }

    /**
     * 提交同学选择
     */
    private void submitSelection() {

        // Mirrors the input format: a bundle stored under "INTENT_BUNDLE", but with the list under
        // the key "selectUses".
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectUses", selectedContacts);
        Intent intent = new Intent();
        intent.putExtra("INTENT_BUNDLE", bundle);
        setResult(resultCode, intent);
        finish();
    }
}
