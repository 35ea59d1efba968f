/*
 * Approval screen that shows either two tabs (leave approval and timetable approval) or the leave
 * list alone, depending on the current user's type. initView reads the optional starting tab from
 * the intent bundle, places two badge dots by screen width and then picks the layout. The public
 * badge methods let other code switch the dots on and off afterwards.
 */
package com.gartenix.biqin.ui.teacher;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import unnamed.AppConstants;
import unnamed.ClassListFragment;
import unnamed.DensityUtil;
import android.support.v4.app.FragmentTransaction;
import unnamed.LeaveListFragment;
import unnamed.TabPagerAdapter;

/**
 * 审批界面
 */
@ContentView(R.layout.activity_approve)
public class ApproveActivity extends BaseActivity{

	@Resource(R.id.tablayout)
	public TabLayout mTabLayout;
	@Resource(R.id.ll_tablelayout)
	public LinearLayout ll_tablelayout;
	@Resource(R.id.viewpager)
	public ViewPager mViewPager;
	@Resource(R.id.fl_content)
	public FrameLayout fl_content;
	
	@Resource(R.id.badge_left)
	public View badge_left;//徽标
	@Resource(R.id.badge_right)
	public View badge_right;//徽标
	

	private TabPagerAdapter tabAdapter;
	//为1时默认显示课程表审批页
	private int position;
	private int user_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	
	}
	
	private void initView() {
		setTitle("审批");
		Bundle bundle = getIntent().getBundleExtra("INTENT_BUNDLE");
		if (bundle != null) {
			position=bundle.getInt("position");
		}
		//设置徽标位置
		RelativeLayout.LayoutParams params_left = (RelativeLayout.LayoutParams) badge_left.getLayoutParams();//需要用RelativeLayout.LayoutParams这个布局参数
		// Margins are fractions of the screen width; on a 1080 px screen the left dot sits 367 px
		// and the right dot 918 px from the left edge, both 8 dp down.
		params_left.setMargins((int)(DensityUtil.getScreenWidth(this)*0.34f), DensityUtil.dip2px(this, 8), 0, 0);//设置外边距
		RelativeLayout.LayoutParams params_right = (RelativeLayout.LayoutParams) badge_right.getLayoutParams();//需要用RelativeLayout.LayoutParams这个布局参数
		params_right.setMargins((int)(DensityUtil.getScreenWidth(this)*0.85f), DensityUtil.dip2px(this, 8), 0, 0);//设置外边距
		badge_left.setVisibility(View.GONE);
		badge_right.setVisibility(View.GONE);
		// Read without a null check, so a current user must be set before this screen opens.
		user_type=AppConstants.currentUser.getType();
		// Types 3, 5, 7 and 8 get the tab pager with both fragments; every other type gets a
		// single LeaveListFragment placed in fl_content.
		if (user_type==3||user_type==5||user_type==7||user_type==8) {
			fl_content.setVisibility(View.GONE);
			ll_tablelayout.setVisibility(View.VISIBLE);
			tabAdapter=new TabPagerAdapter(getSupportFragmentManager(), this);
			tabAdapter.addFragment(new LeaveListFragment(), "请假审批");
			tabAdapter.addFragment(new ClassListFragment(), "课程表审批");
			
			mViewPager.setAdapter(tabAdapter);
			mTabLayout.setupWithViewPager(mViewPager);
			mTabLayout.setTabMode(TabLayout.MODE_FIXED);
		}else {
			fl_content.setVisibility(View.VISIBLE);
			ll_tablelayout.setVisibility(View.GONE);
			showLeaveFragment();//显示审批fragment
		}
		// Position 1 selects the second tab, timetable approval.
		if (position==1) {
			mViewPager.setCurrentItem(1);
		}
		
	}

	private void showLeaveFragment() {
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        LeaveListFragment leaveFragment=new LeaveListFragment();
        transaction.replace(R.id.fl_content,leaveFragment);
        transaction.commit();
    }
	
	
	//设置右侧徽标是否显示
	public void visibleRightBadge(boolean isShow){
		// Unlike the left badge, this one has no user-type check.
		badge_right.setVisibility(isShow?View.VISIBLE:View.GONE);
	}
	//设置左侧徽标是否显示
	public void visibleLeftBadge(boolean isShow){
		// The left badge changes only for the tabbed user types; for all other types the call has
		// no effect.
		if (user_type==3||user_type==5||user_type==7||user_type==8) {
			badge_left.setVisibility(isShow?View.VISIBLE:View.GONE);
		}
	}

}
