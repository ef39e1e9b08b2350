/*
 * A horizontal AdapterView that builds one child for every adapter item, measures each child at
 * its natural width, and places them side by side. mDataChanged marks that the children must be
 * rebuilt on the next measure. mOffsetX is how far the row is shifted left, held within
 * 0..mMaxOffsetX, which measuring computes. A GestureDetector fed from dispatchTouchEvent turns
 * drags into offset changes plus a new layout. Taps and long presses are matched to a child by hit
 * rect, and the child index equals the adapter position.
 */
package com.zennomex.alt399.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the adapter's views laid side by side, scrolled by dragging sideways. A tap on an item
 * goes to the item click listener and a long press to the item long-click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private boolean mDataChanged;
    private int mOffsetX;
    private int mMaxOffsetX;
    private GestureDetector mGestureDetector;

    /**
     * Either callback only flags a rebuild. The children are recreated in the next onMeasure, not
     * here.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                ViewParent parent = getParent();
                if (parent != null) {
                    // Once a drag starts, the parent is told not to steal the rest of the gesture.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is positive when the finger moves left, which raises the offset and
                // moves the content left.
                scrollByX((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Every item has a child, added in order, so the child index is the adapter
                // position used for the id.
                int index = childIndexAt(e);
                if (index >= 0) {
                    View child = getChildAt(index);
                    performItemClick(child, index, mAdapter.getItemId(index));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = childIndexAt(e);
                OnItemLongClickListener listener = getOnItemLongClickListener();
                if (index >= 0 && listener != null) {
                    View child = getChildAt(index);
                    if (listener.onItemLongClick(HorizontalListView.this, child, index, mAdapter.getItemId(index))) {
                        // Haptic feedback plays only when the listener reports that it handled the
                        // long press.
                        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    }
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // A new adapter resets the scroll and drops every child, and the next measure rebuilds
        // them.
        mOffsetX = 0;
        removeAllViewsInLayout();
        mDataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            // Children are rebuilt here because measuring needs them to exist.
            fillChildren();
        }
        // Children may be at most as tall as the inner height, unless the parent gave no height
        // limit.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
        int totalWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Without an exact width a child measures unconstrained, so it takes its natural width
            // and the row can exceed the view.
            int widthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : childHeightSpec;
            child.measure(widthSpec, heightSpec);
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int width = resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // This is how far the row can scroll. For example, 900 px of children in a 300 px inner
        // width gives 600. Content narrower than the view gives 0.
        mMaxOffsetX = Math.max(0, totalWidth - (width - getPaddingLeft() - getPaddingRight()));
        // When the content shrinks, the old offset is pulled back within the new limit.
        mOffsetX = Math.min(mOffsetX, mMaxOffsetX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children are laid edge to edge, starting at the left padding shifted by the scroll
        // offset.
        int x = getPaddingLeft() - mOffsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    /**
     * Makes one child per adapter item, handing the old child at that position back as the
     * convert view.
     */
    private void fillChildren() {
        // The flag is cleared first, so only the next data change triggers another rebuild.
        mDataChanged = false;
        List<View> oldChildren = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            oldChildren.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // The old child at the same index is offered back for reuse, whatever that child's
            // item type.
            View convertView = i < oldChildren.size() ? oldChildren.get(i) : null;
            View child = mAdapter.getView(i, convertView, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            // Adding in layout without requesting a new layout avoids a layout loop, since this
            // runs during measure.
            addViewInLayout(child, -1, lp, true);
        }
    }

    private void scrollByX(int dx) {
        // The new offset is clamped to 0..mMaxOffsetX. A drag beyond either end leaves the offset
        // unchanged, and no layout is requested.
        int offset = Math.max(0, Math.min(mMaxOffsetX, mOffsetX + dx));
        if (offset != mOffsetX) {
            mOffsetX = offset;
            // A new layout pass moves the children. With mDataChanged false it does not rebuild
            // them.
            requestLayout();
        }
    }

    private int childIndexAt(MotionEvent e) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(rect);
            // Hit rects and the event share this view's coordinates, so the child currently drawn
            // under the touch is found.
            if (rect.contains((int) e.getX(), (int) e.getY())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, and then the detector always sees it. The event counts as
        // handled if either used it.
        boolean handled = super.dispatchTouchEvent(ev);
        return mGestureDetector.onTouchEvent(ev) || handled;
    }
}
