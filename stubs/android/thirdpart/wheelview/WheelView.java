// Stand-in for the wheel widget's WheelView: a View that draws its adapter's current item and neighbours as text; a vertical drag moves the current item, one item per item height dragged.
package thirdpart.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public class WheelView extends View {

    private WheelAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = 5;
    private boolean mCyclic;
    private String mLabel;
    private List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();
    /**
     * No method here adds to this list, so the scroll start and finish notices reach no listener,
     * unlike the library's WheelView, which has addScrollingListener.
     */
    private List<OnWheelScrollListener> mScrollingListeners = new LinkedList<OnWheelScrollListener>();

    private Paint mItemPaint;
    private Paint mCurrentPaint;
    private Paint mLinePaint;
    private int mItemHeight;
    private float mLastY;
    private boolean mIsScrolling;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mItemPaint.setTextAlign(Paint.Align.CENTER);
        mItemPaint.setTextSize(16 * density);
        mItemPaint.setColor(0xff999999);
        mCurrentPaint = new Paint(mItemPaint);
        mCurrentPaint.setTextSize(18 * density);
        mCurrentPaint.setColor(0xff222222);
        mCurrentPaint.setFakeBoldText(true);
        mLinePaint = new Paint();
        mLinePaint.setColor(0xff3399cc);
        mLinePaint.setStrokeWidth(density);
        mItemHeight = (int) (36 * density);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Out-of-range indexes wrap round on a cyclic wheel and are ignored otherwise. A change is reported to the
     * changing listeners.
     */
    public void setCurrentItem(int index) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int count = mAdapter.getItemsCount();
        if (mCyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            notifyChangingListeners(old, mCurrentItem);
            invalidate();
        }
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCyclic(boolean isCyclic) {
        mCyclic = isCyclic;
        invalidate();
    }

    /**
     * Drawn after the current item, e.g. "年".
     */
    public void setLabel(String newLabel) {
        mLabel = newLabel;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : mScrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : mScrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = mAdapter == null ? 2 : Math.max(mAdapter.getMaximumLength(), 1);
        if (mLabel != null) {
            maxLength += mLabel.length();
        }
        int width = (int) (mCurrentPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Items are drawn as plain text at fixed places between two lines, without the library's
     * fading shadows or centre drawable.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int count = mAdapter.getItemsCount();
        int half = mVisibleItems / 2;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            if (text == null) {
                continue;
            }
            Paint paint = i == 0 ? mCurrentPaint : mItemPaint;
            if (i == 0 && mLabel != null) {
                text = text + mLabel;
            }
            float baseline = centerY + i * mItemHeight - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(text, centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAdapter == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            // The wheel jumps in whole items each time the finger passes one item height, with no
            // fling, no offset between items and no snapping animation, unlike the library's
            // wheel, which scrolls smoothly and settles on the nearest item.
            case MotionEvent.ACTION_MOVE:
                if (!mIsScrolling) {
                    mIsScrolling = true;
                    notifyScrollingListenersAboutStart();
                }
                // Dragging down brings the earlier items to the middle.
                int steps = (int) ((event.getY() - mLastY) / mItemHeight);
                if (steps != 0) {
                    mLastY += steps * mItemHeight;
                    int target = mCurrentItem - steps;
                    if (!mCyclic) {
                        target = Math.max(0, Math.min(target, mAdapter.getItemsCount() - 1));
                    }
                    setCurrentItem(target);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The finish is reported as soon as the finger lifts, whereas the library reports
                // it once its fling and settling have ended.
                if (mIsScrolling) {
                    mIsScrolling = false;
                    notifyScrollingListenersAboutEnd();
                }
                break;
        }
        return true;
    }
}
