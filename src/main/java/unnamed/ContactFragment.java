/*
 * Shows the contact directory and opens a detail or search screen for the tapped entry.
 * onViewCreated wires the toolbar, a pull-to-refresh list and its adapter, then calls
 * loadContacts. Pull-to-refresh also calls loadContacts. loadContacts sends a ContactList query
 * whose action depends on the current user's type. Cached and fresh replies both go through
 * handleContactResponse, which refills the single contacts list that the adapter shares. That same
 * user type decides what the list holds: type 1 sees two fixed teacher groups plus users, everyone
 * else sees departments and classes. ContactAdapter picks section labels and icons by comparing
 * the model class of each row with the row before it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.student.ContactSearch2Activity;
import com.gartenix.biqin.ui.student.ContactSearchActivity;
import com.gartenix.biqin.ui.student.MyInfoActivity;
import com.gartenix.business.model.Class;
import com.gartenix.business.model.Department;
import com.gartenix.business.model.User;
import com.gartenix.business.packet.ContactListResponseQuery;
import com.gartenix.openapi.model.ListRequestQuery;
import com.gartenix.openapi.model.Table;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;

/**
 * 联系人
 */
@ContentView(R.layout.fragment_contact)
public class ContactFragment extends BaseFragment implements XRecyclerView.LoadingListener {
    @Resource(R.id.toolbar)
    Toolbar toolbar;
    @Resource(R.id.recycle_contact)
    private XRecyclerView recyclerView;
    private ContactAdapter adapter;
    /**
     * A single instance is shared with the adapter. handleContactResponse clears and refills it in
     * place, and the empty-view helpers test its size.
     */
    private List<BaseModel> contacts;
    @Resource(R.id.tv_no_data)
    TextView noDataText;
    @Resource(R.id.tv_no_net)
    TextView noNetText;
    @Resource(R.id.ll_empty)
    LinearLayout emptyLayout;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolBar(toolbar);
        view.findViewById(R.id.left_icon).setVisibility(View.GONE);
        setTitle("勤信");
        recyclerView.setLoadingListener(this);
        // Only pull-to-refresh is enabled, because loadContacts fetches everything in one page and
        // onLoadMore has nothing to do.
        recyclerView.setLoadingMoreEnabled(false);
        contacts = new ArrayList<BaseModel>();
        adapter = new ContactAdapter(getActivity(), contacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position is one row ahead of the index into contacts, so one is
                // subtracted before the lookup.
                BaseModel model = adapter.getItem(position - 1);
                // contactType carries the type to ContactSearch2Activity: a department's own type,
                // TYPE_CLASS for a class, 0 for any other model.
                int contactType = 0;
                String title = "";
                // A user row opens that person's info screen by id. Every other model, including
                // one that is neither Department nor Class, opens ContactSearch2Activity with the
                // id, the type and the title.
                if (model instanceof User) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", model.getId());
                    switchToActivity(MyInfoActivity.class, bundle);
                } else {
                    if (model instanceof Department) {
                        contactType = ((Department) model).getType();
                        // Department types 1 and 2 are titled with the department's own name, and
                        // types 3 to 5 with fixed labels. Any other type keeps an empty title but
                        // still passes its type along.
                        switch (contactType) {
                            case 1:
                            case 2:
                                title = model.getName();
                                break;
                            case 4:
                                title = "辅导员";
                                break;
                            case 3:
                                title = "学院领导";
                                break;
                            case 5:
                                title = "老师";
                                break;
                        }
                    }else if(model instanceof Class){
                        contactType = ContactSearch2Activity.TYPE_CLASS;
                        title = model.getName();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt(ContactSearch2Activity.KEY_TYPE, contactType);
                    bundle.putLong("id", model.getId());
                    bundle.putString("title", title);
                    switchToActivity(ContactSearch2Activity.class, bundle);
                }
            }
        });

        loadContacts();

    }

    @Override
    public void onRefresh() {
        loadContacts();
    }

    @Override
    public void onLoadMore() {

    }

    @OnClick(ids = {R.id.btn_search, R.id.rl_contact_search})
    public void onClick(View v) {
        // The search button and the search row both open the same search screen.
        switch (v.getId()) {
            case R.id.btn_search:
            case R.id.rl_contact_search:
                switchToActivity(ContactSearchActivity.class);
                break;
        }
    }

    /**
     * 获取联系人
     */
    private void loadContacts() {
        ListRequestQuery query = new ListRequestQuery();
        query.setNamespace("ContactList");
        // Users of type 1 request action ONE and all others action TWO. handleContactResponse
        // repeats this type test to choose which lists of the reply to show.
        if (AppConstants.currentUser.getType() == 1) {
            query.setAction(QueryAction.ONE);
        } else {
            query.setAction(QueryAction.TWO);
        }
        Table table = query.getTable();
        // Page 1 with an Integer.MAX_VALUE limit asks for every contact in a single response.
        table.setPage(1);
        table.setLimit(Integer.MAX_VALUE);

        MApplication.dataManager.send(query, new ResponseCallback<ContactListResponseQuery>(getActivity(), progressDialog, true) {
            @Override
            public void onSuccess(ContactListResponseQuery query, int requestId) {
                super.onSuccess(query, requestId);
                handleContactResponse(query);
            }

            @Override
            public void onCache(ContactListResponseQuery query, int requestId) {
                super.onCache(query, requestId);
                handleContactResponse(query);
            }

            @Override
            public void onFailure(String message, int requestId) {
                super.onFailure(message, requestId);
                // showNoNetView acts only when nothing is listed yet, so contacts from an earlier
                // load stay on screen after a failed refresh.
                showNoNetView();
            }

            @Override
            public void onFinish(int requestId) {
                // This runs after success and failure alike. It ends the refresh and load-more
                // states and dismisses the progress dialog.
                super.onFinish(requestId);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                progressDialogDismiss();
            }
        }, 1);


    }

    private void showNoNetView() {
        // The empty layout is attached only while the list is empty. This helper and
        // showNoDataView differ only in which of the two messages is visible.
        if (contacts != null && contacts.size() <= 0) {
            noDataText.setVisibility(View.GONE);
            noNetText.setVisibility(View.VISIBLE);
            recyclerView.setEmptyView(emptyLayout);
        }
    }

    private void showNoDataView() {
        if (contacts != null && contacts.size() <= 0) {
            noDataText.setVisibility(View.VISIBLE);
            noNetText.setVisibility(View.GONE);
            recyclerView.setEmptyView(emptyLayout);
        }
    }

    /**
     * 处理联系人数据
     */
    private void handleContactResponse(ContactListResponseQuery query) {
        // A null query or a non-zero status changes nothing, leaving the previous list and the
        // empty view as they were.
        if (query != null && query.getStatus() == 0) {
            List<User> users = query.getUsers();
            List<Department> departments = query.getDepartments();
            List<Class> classes=query.getClasses();

            contacts.clear();
            // For type 1 users the list is two Department rows built here (types 4 and 5) followed
            // by the users. For example, three users give [type-4 row, type-5 row, user, user,
            // user]. Tapping the built rows opens ContactSearch2Activity with type 4 or 5.
            if (AppConstants.currentUser.getType() == 1) {
                Department depAttend = new Department();
                depAttend.setType(4);
                depAttend.setName("辅导员");

                Department depProfessor = new Department();
                depProfessor.setType(5);
                depProfessor.setName("任课教师");

                contacts.add(depAttend);
                contacts.add(depProfessor);
                if (users != null && users.size() > 0) {
                    contacts.addAll(users);
                }
            } else {
                // Departments are added before classes, which keeps each kind grouped so that the
                // adapter shows its section label once.
                if (departments != null && departments.size() > 0) {
                    contacts.addAll(departments);
                }
                if(classes!=null&&classes.size()>0){
                    contacts.addAll(classes);
                }
            }
            adapter.setData(contacts);
            // The type 1 branch always adds two rows, so the no-data view can only appear for
            // other users, when both departments and classes are empty.
            if(contacts.size()<=0){
                showNoDataView();
            }
        }
    }

    /**
     * Every row uses the same item layout. getItemType decides which section label is shown and
     * which cast and icon apply.
     */
    class ContactAdapter extends BaseRecyclerAdapter<BaseModel> {

        public ContactAdapter(Context context, List<BaseModel> items) {
            super(context, items);
        }

        public ContactAdapter(Context context) {
            super(context);
        }

        @Override
        public void convert(RecyclerViewHolder holder, BaseModel item, int position) {
            int type = getItemType(position);

            TextView name = holder.getView(R.id.tv_item_contact_name);
            TextView top = holder.getView(R.id.tv_item_contact_top);
            ImageView icon = holder.getView(R.id.iv_item_contact_icon);

            name.setText(item.getName());
            // Position 0 always shows the top label chosen by user type. A later row shows a label
            // only where the item type changes to class (3) or user (1). Position 0 is handled
            // first, so position - 1 is never negative below. Example for a type 1 user: rows [dep
            // 4, dep 5, user, user] show labels at 0 and 2 only.
            if (position == 0) {
                if (AppConstants.currentUser.getType() == 1) {
                    top.setText("我的老师");
                } else {
                    top.setText("学院部门");
                }
                top.setVisibility(View.VISIBLE);
            } else if (type == 3 && getItemType(position - 1) != type) {
                top.setVisibility(View.VISIBLE);
                top.setText("所带班级");
            } else if (type == 1 && getItemType(position - 1) != type) {
                top.setVisibility(View.VISIBLE);
                top.setText("我的同学");
            } else {
                top.setVisibility(View.GONE);
            }

            // A user's avatar is loaded from uploadUrl plus the image path, with a placeholder. A
            // department's icon follows its department type 1 to 5, and a class gets a fixed icon.
            // Type 4 rows and departments of other types get no icon set here.
            switch (type) {
                case 1:
                    User contact = (User) item;
                    Glide.with(context).load(ApiConfig.uploadUrl + contact.getImagePath())
                            .placeholder(R.drawable.my_img_user).centerCrop().into(icon);
                    break;
                case 2:
                    Department department = (Department) item;
                    switch (department.getType()) {
                        case 1:
                            icon.setImageResource(R.drawable.contacts_icon_team);
                            break;
                        case 2:
                            icon.setImageResource(R.drawable.contacts_icon_department);
                            break;
                        case 3:
                            icon.setImageResource(R.drawable.contacts_icon_leader);
                            break;
                        case 4:
                            icon.setImageResource(R.drawable.contacts_icon_counselor);
                            break;
                        case 5:
                            icon.setImageResource(R.drawable.contacts_icon_teacher);
                            break;
                    }
                    break;
                case 3:
                    icon.setImageResource(R.drawable.contacts_icon_class);
                    break;
            }
        }

        @Override
        public int getItemType(int position) {
            // Returns 1 for User, 2 for Department, 3 for Class and 4 for any other model. convert
            // relies on these numbers for its casts and section labels.
            BaseModel model = getItem(position);
            if (model instanceof User) {
                return 1;
            } else if (model instanceof Department) {
                return 2;
            }
            else if(model instanceof Class){
                return 3;
            }
            return 4;
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_main_contact;
        }
    }
}
