/*
 * Shows an undimmed, centered loading dialog whose content is set in the constructor; it does not
 * close on an outside touch but can still be cancelled with back.
 */
package com.zennomex.alt399.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.zennomex.alt399.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.progressDlg);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_loading);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(false);// 触摸屏幕不会消失
    }

}
