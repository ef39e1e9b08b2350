/*
 * Adds a clear icon to an EditText as its right compound drawable, updated after every text
 * change. Touches that start on the icon are taken over for the whole gesture, and the text is
 * emptied only when the finger lifts over the icon. Other touches go to the normal EditText
 * handling.
 */
package com.zennomex.alt399.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end, shown while it holds text; tapping the icon empties it.
 */
public class CleanableEditText extends EditText {

    private Drawable mClearDrawable;
    private boolean mClearPressed;

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is square at 1.2 times the text size, so a 40 px text size gives a 48 px icon.
        int size = (int) (getTextSize() * 1.2f);
        mClearDrawable.setBounds(0, 0, size, size);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The choice is made on the down event and kept for the rest of the gesture, even if
            // the finger later moves off the icon.
            mClearPressed = isOnClearIcon(event);
        }
        if (mClearPressed) {
            // A tap on the icon only clears the text, so it does not also count as a click on the field.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mClearPressed = false;
                // A cancelled gesture, or one lifted away from the icon, ends the capture without
                // clearing.
                if (event.getAction() == MotionEvent.ACTION_UP && isOnClearIcon(event)) {
                    setText("");
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnClearIcon(MotionEvent event) {
        // Only the x position is tested: the hit area is the strip as wide as the icon, just
        // inside the right padding.
        return isClearShown() && event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width();
    }

    private boolean isClearShown() {
        // The icon counts as shown only when this exact drawable instance sits in the right slot.
        return mClearDrawable != null && getCompoundDrawables()[2] == mClearDrawable;
    }

    private void updateClearIcon() {
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged, so only the right slot is
        // replaced.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? mClearDrawable : null, drawables[3]);
    }
}
