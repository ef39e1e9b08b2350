/*
 * Shows a full-screen onboarding pager of four images, with a row of gray dots and a white dot
 * that slides along them as the user swipes. initView inflates the layout and calls init, which
 * builds the page views and dots and waits for the first layout to measure the dot spacing;
 * onPageScrolled turns that spacing into the white dot's left margin. The button appears only on
 * the last page, and tapping it records the guide as done in AltUserCache, opens LoginActivity and
 * closes this screen.
 */
package com.zennomex.alt399.welcome.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.login.activity.LoginActivity;
import com.zennomex.alt399.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends CommonActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mGuide;
    private List<ImageView> mImageViews;
    private Button mExperienceButton;
    private LinearLayout mPointContainLinearLayout;
    private View mPointWhiteView;
    /**
     * Its length sets the number of dots and the last-page index, while init builds exactly four
     * image pages, so the two counts agree only while this array has four entries.
     */
    private int ids[] = {R.drawable.guide4, R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};
    /**
     * Pixel distance between the left edges of two adjacent dots; it stays 0 until the first
     * layout, so the white dot does not move before then.
     */
    private int mPointWidth;


    @Override
    protected void initView() {
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_guide);
        mGuide = (ViewPager) findViewById(R.id.vp_guide);
        mExperienceButton = (Button) findViewById(R.id.bt_experience);
        mPointContainLinearLayout = (LinearLayout) findViewById(R.id.ll_point_contain);
        mPointWhiteView = findViewById(R.id.point_white);

        // Must run before setAdapter, because the adapter reads mImageViews for its page count and
        // its pages.
        init();

        mGuide.setAdapter(new GuideAdapter());
        mGuide.setOnPageChangeListener(this);
        mExperienceButton.setOnClickListener(this);

    }

    private void init() {
        mImageViews = new ArrayList<>();
        // 准备数据
        for (int i = 0; i < 4; i++) {
            ImageView iv = new ImageView(this);
            // 设置背景
            iv.setBackgroundResource(ids[i]);
            // 加入到集合中
            mImageViews.add(iv);
        }

        //准备点
        for (int i = 0; i < ids.length; i++) {
            View point = new View(this);
            point.setBackgroundResource(R.drawable.guide_shape_gray);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtil.dp2px(10), AppUtil.dp2px(10));

            if (i > 0) {
                // Dots are 10dp squares and each dot after the first has a 13dp left gap, so
                // adjacent left edges are 23dp apart.
                layoutParams.leftMargin = AppUtil.dp2px(13);
            }

            point.setLayoutParams(layoutParams);
            mPointContainLinearLayout.addView(point);
        }

        //监听是否加载完毕
        mPointContainLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call so the spacing is measured only once; this needs at
                // least two dots. At density 2.0, dot 0 starts at 0 and dot 1 at 20 + 26, giving
                // 46px.
                mPointContainLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mPointWidth = mPointContainLinearLayout.getChildAt(1).getLeft() - mPointContainLinearLayout.getChildAt(0).getLeft();
                Log.e("399", mPointWidth + "");
            }
        });
    }


    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViews.size() > 0 && mImageViews != null ? mImageViews.size() : 0;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ImageView instance is reused for a position each time, so destroyItem has
            // to remove it from the container first; adding a view that still has a parent throws.
            ImageView imageView = mImageViews.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Example with mPointWidth 46: at position 1, scrolled halfway, the margin is 46 * 0.5 + 1
        // * 46 = 69px.
        int len = (int) (mPointWidth * positionOffset) + position * mPointWidth;
        // The cast holds only if the white dot's parent is a RelativeLayout; any other parent type
        // throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPointWhiteView
                .getLayoutParams();// 获取当前的布局参数
        params.leftMargin = len;// 设置左边距

        mPointWhiteView.setLayoutParams(params);// 重新给白点设置布局参数
    }

    @Override
    public void onPageSelected(int position) {
        if (position == ids.length - 1) {
            mExperienceButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // between pages.
            mExperienceButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_experience) {
            // 记录引导已完成
            AltUserCache.shareInstance().setGuide(true);
            // 跳转登录页
            Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
            // The guide flag is saved before leaving, and finish then removes this screen so Back
            // from the login page does not return to the guide.
            startActivity(intent);
            // 移除引导页
            finish();
        }
    }


}
