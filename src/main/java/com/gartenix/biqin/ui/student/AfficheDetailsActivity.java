package com.gartenix.biqin.ui.student;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.business.model.Image;
import com.gartenix.business.model.Message;
import com.gartenix.business.model.User;
import com.gartenix.business.packet.MessageDetailsRequest;
import com.gartenix.business.packet.MessageDetailsResponse;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.hhl.library.FlowTagLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.ToastUtils2;
import unnamed.UnreadGridAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 公告详情
 */
@ContentView(R.layout.activity_affiche_details)
public class AfficheDetailsActivity extends BaseActivity {

	private Bundle intentBundle;
	private boolean isAfficheMode;
	@Resource(R.id.tv_title)
	private TextView tv_title;
	@Resource(R.id.tv_un_read_num)
	private TextView tv_un_read_num;
	@Resource(R.id.tv_name)
	private TextView tv_name;
	@Resource(R.id.tv_time)
	private TextView tv_time;
	@Resource(R.id.tv_message_content)
	private TextView tv_message_content;
	@Resource(R.id.ll_not_read_name)
	private LinearLayout ll_not_read_name;
	@Resource(R.id.ll_unread_student)
	private LinearLayout ll_unread_student;
	@Resource(R.id.iv_arrow_down)
	private ImageView iv_arrow_down;
	@Resource(R.id.iv_image1)
	private ImageView iv_image1;
	@Resource(R.id.iv_image2)
	private ImageView iv_image2;
	@Resource(R.id.iv_image3)
	private ImageView iv_image3;
	private int unReadNum;
	private boolean isShow = false;
	@Resource(R.id.flow_layout)
	private FlowTagLayout flowTagLayout;
	private UnreadGridAdapter<User> adapter;
	@Resource(R.id.toolbar)
	private Toolbar toolbar;
	private List<User> unReadUserList = new ArrayList<>();
	private ArrayList<String> imagePathList = new ArrayList<>();
	private List<ImageView> imageViewList = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initData();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}


	private void initData() {
		intentBundle = getIntent().getBundleExtra("INTENT_BUNDLE");
		if (intentBundle != null) {
			isAfficheMode = intentBundle.getBoolean("isAffiche");
			long messageId = intentBundle.getLong("id");
			setTitle(isAfficheMode ? "新闻详情" : "通知详情");
			Message message = (Message) intentBundle.getSerializable("message");
			if (message != null) {
				messageId = message.getId();
				tv_title.setText(message.getTitle());
				tv_time.setText(message.getTimestamp());
				tv_message_content.setText(message.getContent());
				User sendUser = message.getUser();
				if (sendUser != null) {
					tv_name.setText(sendUser.getName());
				}
			}
			loadDetails(messageId);
		}

	}


	private void initViews() {
		// 图片放到一个 list 集合中,方便以后管理
		imageViewList.add(iv_image1);
		imageViewList.add(iv_image2);
		imageViewList.add(iv_image3);

		// 未阅同学标签列表
		adapter = new UnreadGridAdapter<User>(this);
		flowTagLayout.setAdapter(adapter);
	}


	@OnClick(ids = {R.id.rl_look, R.id.iv_image1, R.id.iv_image2, R.id.iv_image3})
	public void click(View view) {
		switch (view.getId()) {
			case R.id.rl_look:
				if (unReadNum > 0) {
					toggleUnReadLayout();
				} else {
					ToastUtils2.show(getApplicationContext(), "暂无未阅读同学");
				}
				break;
			case R.id.iv_image1:
				showImagePager(imagePathList, 0);
				break;
			case R.id.iv_image2:
				showImagePager(imagePathList, 1);
				break;
			case R.id.iv_image3:
				showImagePager(imagePathList, 2);
				break;
		}
	}


	/**
	 * 显示图片的方法
	 */
	private void showImagePager(ArrayList<String> imagePathList, int position) {
		if (imagePathList != null && imagePathList.size() > 0) {
			// 打开大图浏览器
			Intent intent = new Intent(AfficheDetailsActivity.this, DisplayPictureActivity.class);
			// 图片数据传递
			intent.putExtra("images", imagePathList);
			intent.putExtra("index", position);
			// 防止次处数组访问越界
			if (position < imagePathList.size()) {
				startActivity(intent);
			}
		}
	}


	private void loadDetails(long messageId) {
		MessageDetailsRequest request = new MessageDetailsRequest();
		request.getQuery().setId(messageId);
		MApplication.apiRequest.send(request, this, 1);
	}


	private void handleDetails(MessageDetailsResponse response) {
		Message message = response.getQuery().getMessage();
		imagePathList.clear();
		if (message != null) {
			List<Image> images = message.getImages();
			if (images != null && images.size() > 0) {
				loadImage(images);
				for (Image image : images) {
					imagePathList.add(image.getPath());
				}
			}
		}
		if (message == null) {
			return;
		}
		// 未阅同学列表
		List<User> unReadUsers = message.getUnReadUsers();// unReadUser records
		if (unReadUsers != null) {
			unReadNum = unReadUsers.size();
			unReadUserList.clear();
			if (unReadNum > 0) {
				unReadUserList.addAll(unReadUsers);
			}
			adapter.replaceItems(unReadUserList);
		}

		tv_un_read_num.setText(("查看未阅同学") + "(" + unReadNum + ")");
		tv_title.setText(message.getTitle());
		tv_time.setText(message.getTimestamp());
		tv_message_content.setText(message.getContent());

		User sendUser = message.getUser();
		if (sendUser != null) {
			tv_name.setText(sendUser.getName());
		}
		if (!isAfficheMode) {
			if (unReadNum > 0) {
				ll_unread_student.setVisibility(View.VISIBLE);
			} else {
				ll_unread_student.setVisibility(View.GONE);
			}
		} else {
			ll_unread_student.setVisibility(View.GONE);
		}
	}


	private void loadImage(List<Image> images) {
		for (int i = 0; i < images.size(); i++) {
			Glide.with(this)
					.load(ApiConfig.uploadUrl + images.get(i).getPath())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.fitCenter()
					.animate(R.anim.my_alpha2_action)
					.into(imageViewList.get(i));
		}
	}


	public void onFailure(int i) {
	}


	public void onSuccess(MessageDetailsResponse messageDetailsResponse, int i) {
		if (messageDetailsResponse.getQuery().getStatus() == 0) {
			handleDetails(messageDetailsResponse);
		}
	}


	public void onStart(int i) {
	}


	public void onFinish(int i) {
		progressDialogDismiss();
	}


	public void onCache(MessageDetailsResponse messageDetailsResponse, int i) {
		handleDetails(messageDetailsResponse);
	}


	public void onLoginOut(int i) {
	}


	public void onOptionFast(int i, int i1) {
	}


	private void toggleUnReadLayout() {
		if (isShow) {// 收起
			ll_not_read_name.setVisibility(View.GONE);
			iv_arrow_down.setImageResource(R.drawable.common_btn_arrow_down);
			isShow = false;
		} else {// 展开
			ll_not_read_name.setVisibility(View.VISIBLE);
			iv_arrow_down.setImageResource(R.drawable.common_btn_arrow_up);
			isShow = true;
		}
	}


	/**
	 * 动画效果，从0.0扩展到1.0
	 */
	private void showScaleIn(View view) {
		// 动画效果，从0.0扩展到1.0
		ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f).setDuration(200).start();
	}


	/**
	 * 动画效果，从1.0缩小到0.0
	 */
	private void hideScaleOut(View view) {
		/**
		 * 属性动画的基本原理:
		 * 	1、在本质上,属性动画,是把一个控制View的透明度，位置的值,从一个初始值，经过一定的算法,
		 * 		逐渐变化成我们的目标值,再经过设置给这个View,生成变化的效果
		 */

		// 动画效果，从1.0缩小到0.0
		ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.0f).setDuration(200).start();
		view.setVisibility(View.GONE);
	}
}
