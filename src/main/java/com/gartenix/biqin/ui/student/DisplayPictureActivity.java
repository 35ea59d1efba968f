/*
 * Shows a full-screen, swipeable gallery of images whose paths arrive in the intent as the
 * serializable list "images", opened at position "index". The adapter builds one zoomable
 * ImageView per path when constructed; each loads ApiConfig.uploadUrl joined with the path through
 * Glide and gets a PhotoViewAttacher whose tap closes the screen. The pager then adds and removes
 * these prebuilt views by position. Back finishes with the exit transition on API 21 and later.
 */
package com.gartenix.biqin.ui.student;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import com.bumptech.glide.Glide;
import uk.co.senab.photoview.PhotoViewAttacher;
import android.support.v4.view.PagerAdapter;

/**
 * 类描述：展示大图片的单独界面
 */
@ContentView(R.layout.activity_display_picture)
public class DisplayPictureActivity extends BaseActivity{

    @Resource(R.id.vp_view_pager)
    private ViewPager viewPager;
    /**
     * One view per image path, in the same order, built by loadImages; getCount, addItemView and
     * destroyItem all index into it by pager position.
     */
    private ArrayList<ImageView> imageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViewPager();
    }

    /**
     * 初始化viewPager组件
     */
    private void initViewPager() {
        Intent intent = getIntent();
        if (intent != null) {
            //获取选中view下哪个位置的图片
            int index = intent.getIntExtra("index", 0);
            //获取图片地址下的集合
            ArrayList<String> images = (ArrayList<String>) intent.getSerializableExtra("images");

            ImagePagerAdapter adapter = new ImagePagerAdapter(this, images);
            viewPager.setAdapter(adapter);
            // Called after setAdapter so the pager already has pages to move to.
            viewPager.setCurrentItem(index);
        }
    }

    class ImagePagerAdapter extends PagerAdapter {
        private List<String> images;
        private Context context;

        private ImagePagerAdapter(Context context, List<String> images) {
            this.context = context;
            this.images = images;
            // All views are built here, so the count is fixed at images.size() for the adapter's
            // life.
            loadImages();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return this.addItemView(container, position);
        }
        public void loadImages() {
            imageViews = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                ImageView mImageView = new ImageView(context);
                mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The full address is the upload base followed by the stored path, e.g. base plus
                // "a/b.jpg".
                Glide.with(context)
                        .load(ApiConfig.uploadUrl + images.get(i))
                        .into(mImageView);
                // The attacher makes the view zoomable; a tap on the photo closes the gallery.
                PhotoViewAttacher mAttacher = new PhotoViewAttacher(mImageView);
                mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float v, float v1) {
                        DisplayPictureActivity.this.finish();
                    }
                });
                imageViews.add(mImageView);
            }
        }
        /**
         * 获取要展示的图片数量
         */
        @Override
        public int getCount() {
            return imageViews.size();
        }

        /**
         * 判断 方法中第一个参数View 和第二个参数 Object 是否是相同的
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so identity is the right match.
            return view == object;
        }

        //将 position 位置的 view 添加到 container 中
        public View addItemView(ViewGroup container, int position) {
            // The same prebuilt view is added each time its page comes into range; destroyItem
            // removes it so it can be added again later.
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        /**
         * 销毁 position 位置的界面
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imageViews.get(position));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finishAfterTransition exists from API 21; earlier versions just finish. Returning
            // true consumes the back key.
            if (Build.VERSION.SDK_INT >= 21) {
                finishAfterTransition();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
