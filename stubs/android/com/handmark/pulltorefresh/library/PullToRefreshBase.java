// Stand-in for Android-PullToRefresh's PullToRefreshBase: a header line above a refreshable view; a downward pull at its top shows the pull/release labels and, released far enough, the refreshing label and calls the refresh listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The stand-in only refreshes by a pull from the start (the top).
     */
    public enum Mode {
        PULL_FROM_START
    }

    /**
     * The stand-in's header has no animation; the constructor only accepts the type.
     */
    public enum AnimationStyle {
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private TextView mHeaderTextView;
    /**
     * The labels start empty in this stub, so the header shows blank text until callers set them;
     * the library starts them with its own default texts.
     */
    private CharSequence mPullLabel = "";
    private CharSequence mReleaseLabel = "";
    private CharSequence mRefreshingLabel = "";
    private int mState = STATE_RESET;
    private OnRefreshListener<T> mOnRefreshListener;
    private int mTouchSlop;
    private int mRefreshDistance;
    private float mInitialY;
    private boolean mIsBeingDragged;

    private final ILoadingLayout mLoadingLayoutProxy = new ILoadingLayout() {
        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            updateHeader();
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
            updateHeader();
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
            updateHeader();
        }
    };

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The mode argument is ignored here, while the library stores it as the view's pull mode.
     */
    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        init(context, null);
    }

    /**
     * Both the mode and the animation style are ignored here; the library uses the style to choose
     * how its header animates.
     */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animationStyle) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The pull needed to reach the release state is a fixed 60 dp here; the library measures
        // it against the height of its header instead.
        mRefreshDistance = (int) (60 * density);

        mHeaderTextView = new TextView(context);
        mHeaderTextView.setGravity(Gravity.CENTER);
        mHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderTextView.setTextColor(0xff666666);
        int padding = (int) (12 * density);
        mHeaderTextView.setPadding(padding, padding, padding, padding);
        addView(mHeaderTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mRefreshableViewWrapper = new FrameLayout(context);
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper.addView(mRefreshableView,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateHeader();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view is scrolled to its top, so that a downward drag is a pull.
     */
    protected abstract boolean isReadyForPull();

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Only shows the refreshing state; the refresh listener is not called (callers send their own request).
     */
    public final void setRefreshing() {
        // The library's setRefreshing also ends by calling the refresh listener, which this stub
        // leaves out.
        setState(STATE_REFRESHING);
    }

    /**
     * Back to the pull state: the header is hidden.
     */
    public final void onRefreshComplete() {
        // This resets from any state, including a pull still in progress; the library only resets
        // when it is refreshing.
        setState(STATE_RESET);
    }

    /**
     * What a pull released past the refresh distance ends in: the refreshing state, then the refresh listener.
     */
    public final void pullToRefresh() {
        if (mState == STATE_REFRESHING) {
            return;
        }
        setState(STATE_REFRESHING);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && mState != STATE_REFRESHING
                        && ev.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the press, e.g. on the empty view.
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                return mState != STATE_REFRESHING && isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                float pulled = ev.getY() - mInitialY;
                if (!mIsBeingDragged && pulled > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    setState(pulled >= mRefreshDistance ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == STATE_RELEASE_TO_REFRESH) {
                        pullToRefresh();
                    } else {
                        setState(STATE_RESET);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    setState(STATE_RESET);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void setState(int state) {
        mState = state;
        updateHeader();
    }

    private void updateHeader() {
        switch (mState) {
            case STATE_PULL_TO_REFRESH:
                mHeaderTextView.setText(mPullLabel);
                break;
            case STATE_RELEASE_TO_REFRESH:
                mHeaderTextView.setText(mReleaseLabel);
                break;
            case STATE_REFRESHING:
                mHeaderTextView.setText(mRefreshingLabel);
                break;
            default:
                mHeaderTextView.setText(mPullLabel);
                break;
        }
        // The header simply appears or disappears here, while the library slides it into view with
        // the finger.
        mHeaderTextView.setVisibility(mState == STATE_RESET ? GONE : VISIBLE);
    }
}
