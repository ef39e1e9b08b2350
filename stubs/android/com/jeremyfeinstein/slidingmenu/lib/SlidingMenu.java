// Stand-in for the SlidingMenu library's SlidingMenu: a FrameLayout that takes over an activity's content and opens or closes a menu view beside it (no swipe, no animation).
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;

    private FrameLayout mMenuContainer;
    private FrameLayout mContentContainer;
    private View mMenu;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private float mFadeDegree;
    private boolean mSlidingEnabled = true;
    private boolean mMenuShowing;

    public SlidingMenu(Context context) {
        super(context);
        mMenuContainer = new FrameLayout(context);
        mMenuContainer.setVisibility(GONE);
        addView(mMenuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added last, so the content lies above the menu and covers it except for the part it is shifted away from.
        mContentContainer = new FrameLayout(context);
        addView(mContentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves what the activity shows (its content view, or with SLIDING_WINDOW everything in its window) into
     * this view and puts this view in its place. Call it after setContentView.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup host;
        if (slideStyle == SLIDING_WINDOW) {
            host = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            host = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        // All of the host's children move here, and a second attach is not refused; the library
        // moves only the first child and throws IllegalStateException when this view already has a
        // parent.
        while (host.getChildCount() > 0) {
            View child = host.getChildAt(0);
            host.removeViewAt(0);
            mContentContainer.addView(child);
        }
        host.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, mMenuContainer, false));
    }

    public void setMenu(View menu) {
        mMenuContainer.removeAllViews();
        mMenu = menu;
        mMenuContainer.addView(menu);
    }

    public View getMenu() {
        return mMenu;
    }

    /**
     * LEFT: the menu opens on the left and the content moves right; RIGHT: the other way.
     */
    public void setMode(int mode) {
        mMode = mode;
        updateMenuWidth();
        updateContentOffset();
    }

    /**
     * Kept only: there is no swipe in this stand-in.
     */
    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    /**
     * The width of the content strip that stays in view while the menu is open.
     */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        updateMenuWidth();
        updateContentOffset();
    }

    /**
     * Kept only: the content is not dimmed in this stand-in.
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * Opening by swipe on or off; there is no swipe in this stand-in, so only the flag is kept. Opening from code
     * (toggle, showMenu) works either way.
     */
    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void toggle() {
        toggle(true);
    }

    /**
     * The stand-in opens and closes at once whatever animate says.
     */
    public void toggle(boolean animate) {
        if (mMenuShowing) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        mMenuShowing = true;
        mMenuContainer.setVisibility(VISIBLE);
        updateContentOffset();
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        mMenuShowing = false;
        mMenuContainer.setVisibility(GONE);
        updateContentOffset();
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    /**
     * While the menu is open, a tap on the content strip still in view closes the menu.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mMenuShowing && ev.getAction() == MotionEvent.ACTION_DOWN && isOnContent(ev.getX());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mMenuShowing) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP && isOnContent(ev.getX())) {
            showContent();
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateContentOffset();
    }

    private boolean isOnContent(float x) {
        float left = mContentContainer.getTranslationX();
        return x >= left && x < left + getWidth();
    }

    private void updateMenuWidth() {
        LayoutParams params = (LayoutParams) mMenuContainer.getLayoutParams();
        params.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
        params.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
        mMenuContainer.setLayoutParams(params);
    }

    private void updateContentOffset() {
        int shift = mMenuShowing ? Math.max(getWidth() - mBehindOffset, 0) : 0;
        mContentContainer.setTranslationX(mMode == RIGHT ? -shift : shift);
    }
}
