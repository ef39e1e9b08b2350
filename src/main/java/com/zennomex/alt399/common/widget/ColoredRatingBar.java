/*
 * Draws five stars in a row as a custom View. The stars are grey, with orange laid over them up to
 * the rating. The rating is clamped to 0–5, and fractions fill that share of a star from its left
 * edge. The star size comes from the view's current width and height, so measuring, drawing and
 * touch handling all share the same geometry. In editable mode, down, move and up events set a
 * whole number of stars from the touch x.
 */
package com.zennomex.alt399.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars filled in colour up to the rating (0-5, fractions drawn as part of a star). As an
 * indicator it is read-only; otherwise a tap sets a whole number of stars.
 */
public class ColoredRatingBar extends View {

    private static final int STAR_COUNT = 5;

    private float mRating;
    /**
     * The bar starts read-only, so touches are ignored until setIndicator(false) is called.
     */
    private boolean mIndicator = true;
    private Paint mEmptyPaint;
    private Paint mFilledPaint;
    private Path mStarPath = new Path();

    public ColoredRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEmptyPaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
        mFilledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFilledPaint.setColor(Color.rgb(0xff, 0x99, 0x00));
    }

    public void setRating(float rating) {
        // Out-of-range values are clamped, so 7 becomes 5 and -1 becomes 0.
        mRating = Math.max(0, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    public float getRating() {
        return mRating;
    }

    /**
     * @param indicator true makes the bar read-only
     */
    public void setIndicator(boolean indicator) {
        mIndicator = indicator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 20 dp per star. At density 2 that is a 200 × 40 px content area plus
        // padding, which the parent's spec may then override.
        int star = (int) (20 * getResources().getDisplayMetrics().density);
        int width = resolveSize(star * STAR_COUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(star + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIndicator) {
            // Returning false lets the touch pass on to the views below.
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP) {
            float starWidth = getStarSize();
            if (starWidth > 0) {
                // This is floor((x − left padding) / star size) + 1. With 40 px stars, x 85 inside
                // the padding gives 3. A touch just left of the padding truncates to 0 and so
                // gives 1. Further out the result is clamped to 0 or 5.
                int stars = (int) ((event.getX() - getPaddingLeft()) / starWidth) + 1;
                setRating(stars);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = getStarSize();
        if (size <= 0) {
            return;
        }
        // The stars are centred vertically within the space between the padding.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * size;
            makeStar(left, top, size);
            canvas.drawPath(mStarPath, mEmptyPaint);
            // Each star's fill share is rating − i, clamped to 0–1. For a rating of 3.4, stars 0–2
            // are full, star 3 is 0.4 filled and star 4 is empty.
            float fill = Math.max(0, Math.min(1, mRating - i));
            if (fill > 0) {
                canvas.save();
                // The clip keeps only the left fill share of the star's square, so the orange
                // overdraw covers that share of the grey star.
                canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(mStarPath, mFilledPaint);
                canvas.restore();
            }
        }
    }

    private float getStarSize() {
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STAR_COUNT;
        float byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Stars are square, limited by whichever is smaller: the inner width / 5 or the inner
        // height.
        return Math.min(byWidth, byHeight);
    }

    private void makeStar(float left, float top, float size) {
        mStarPath.reset();
        float cx = left + size / 2;
        float cy = top + size / 2;
        // The tips sit at 0.48 of the size from the centre, leaving a small margin. The inner
        // corners sit at 40% of that.
        float outer = size * 0.48f;
        float inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            // The ten points are 36° apart, starting at −90°, which is straight up because y grows
            // downward. Even k are tips and odd k are inner corners.
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }
}
