package com.zennomex.alt399.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs: places the window at the top, the bottom or the centre, optionally
 * across the full screen width, and calls {@link #onDismiss()} once the dialog is dismissed.
 */
public class BaseDialog extends Dialog {

    public enum Position {
        TOP, BOTTOM, DEFAULT
    }

    protected Context mContext;
    private Position mPosition;
    private boolean mMatchWidth;

    public BaseDialog(Context context, int theme) {
        this(context, theme, false, Position.DEFAULT);
    }

    /**
     * @param matchWidth true makes the window as wide as the screen
     */
    public BaseDialog(Context context, int theme, boolean matchWidth, Position position) {
        super(context, theme);
        mContext = context;
        mMatchWidth = matchWidth;
        mPosition = position;
        // Registered here so every dismissal, whether by code, back key or outside touch, reaches
        // onDismiss(). A later setOnDismissListener call replaces it.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseDialog.this.onDismiss();
            }
        });
        // Applied as soon as the window exists, and again in onStart.
        applyWindow();
    }

    /**
     * A dialog moved to the top or the bottom spans the screen width.
     */
    public void setmPosition(Position position) {
        mPosition = position;
        mMatchWidth = position != Position.DEFAULT;
        applyWindow();
    }

    /**
     * Called after the dialog has been dismissed; subclasses release what they hold here.
     */
    public void onDismiss() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A floating window resets its size when its content is set, so the size is applied again here.
        applyWindow();
    }

    private void applyWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        switch (mPosition) {
            case TOP:
                window.setGravity(Gravity.TOP);
                break;
            case BOTTOM:
                window.setGravity(Gravity.BOTTOM);
                break;
            default:
                window.setGravity(Gravity.CENTER);
                break;
        }
        // With matchWidth off the window keeps the size from its theme and content.
        if (mMatchWidth) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
