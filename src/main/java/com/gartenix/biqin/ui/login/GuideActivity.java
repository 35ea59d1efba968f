/*
 * Shows a pager of full-screen guide images and then opens LoginActivity. It records at once that
 * the guide has been seen. The last image opens the login screen when tapped, and ViewPager's
 * private edge-glow objects are read by reflection so that over-scrolling can also lead to login.
 * GuidePagerAdapter hands out the prebuilt image views by position.
 */
package com.gartenix.biqin.ui.login;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import android.widget.EdgeEffect;

@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {

	@Resource(R.id.viewpager)
	private ViewPager viewPager;

	/**
	 * There is one pager page per drawable, in this order.
	 */
	private int[] guideImages = new int[] { R.drawable.introduction_01, R.drawable.introduction_02 };
	private List<View> pageViews;

	private EdgeEffect leftEdgeEffect, rightEdgeEffect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	public void init() {
		// Writing "isFirst" as false here makes LodingActivity skip the guide on later launches,
		// even if this screen is left early.
		DensityUtil.putBoolean(this, "isFirst", false);

		ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pageViews = new ArrayList<View>();

		for (int i = 0; i < guideImages.length; i++) {
			ImageView view = new ImageView(this);
			view.setImageResource(guideImages[i]);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(mParams);
			pageViews.add(view);
			// Only the last image gets a click listener, and tapping it opens login and finishes
			// this screen.
			if (i == guideImages.length - 1) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switchToActivity(GuideActivity.this, LoginActivity.class);
						finish();
					}
				});
			}
		}

		// The edge effects are captured before the page listener that reads them is attached.
		captureEdgeEffects();

		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int postion) {
			}

			@Override
			public void onPageScrolled(int pos, float ratio, int positionOffsetPixels) {
				// If capturing the edge effects failed, both are null and this block is skipped.
				if (leftEdgeEffect != null && rightEdgeEffect != null) {
					// Finishing the glow and shrinking it to 0×0 on every scroll callback keeps
					// the edge glow from being drawn.
					leftEdgeEffect.finish();
					rightEdgeEffect.finish();

					leftEdgeEffect.setSize(0, 0);
					rightEdgeEffect.setSize(0, 0);
				}

				// Over-scrolling past the last page opens the login screen
				if (rightEdgeEffect != null && !rightEdgeEffect.isFinished()) {
					switchToActivity(GuideActivity.this, LoginActivity.class);
					finish();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public class GuidePagerAdapter extends PagerAdapter {

		private List<View> views;

		public GuidePagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each view is added at index 0 of the container and returned as its own key.
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is removed by position from the same list, which matches the view added in
			// instantiateItem.
			container.removeView(views.get(position));
		}

	}

	private void captureEdgeEffects() {
		try {
			// Reads ViewPager's private edge fields by reflection. Any failure is printed and
			// leaves both edge effects null.
			Field leftEdgeField = viewPager.getClass().getDeclaredField("mLeftEdge");
			Field rightEdgeField = viewPager.getClass().getDeclaredField("mRightEdge");

			if (leftEdgeField != null && rightEdgeField != null) {
				// setAccessible is needed because both fields are private to ViewPager.
				leftEdgeField.setAccessible(true);
				rightEdgeField.setAccessible(true);

				leftEdgeEffect = (EdgeEffect) leftEdgeField.get(viewPager);
				rightEdgeEffect = (EdgeEffect) rightEdgeField.get(viewPager);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
