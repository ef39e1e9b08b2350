/*
 * A centered loading dialog with an optional message. Its spinner is a frame animation on the
 * loadingImageView background: the show listener starts it and the dismiss listener stops it, so
 * it runs only while the dialog is visible. Both listeners are attached once in the constructor,
 * so they apply every time the dialog opens. setMessage changes the text only when the message
 * view exists.
 */
package com.zennomex.alt399.callcar.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.alt399.R;

/**
 * 加载进度条的dialog
 *
 */
public class ProgressDlg extends Dialog {

    public ProgressDlg(Context context) {
        super(context, R.style.progressDlg);
        // 加载布局文件
        setContentView(R.layout.progress_dlg);
        // 获得窗口对象
        Window window = getWindow();
        // 设置窗口位置
        window.getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(false);// 设置能否点击屏幕消失

        // Attached here, so each later show and dismiss starts or stops the animation.
        setListener();

    }

    // 设置进度条提示信息
    public void setMessage(String strMessage) {
        TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);

        // If the layout has no message view, the call does nothing.
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
    }
    
    private void setListener() {
        setOnShowListener(new OnShowListener() {
            
            @Override
            public void onShow(DialogInterface dialog) {
                ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
                // The view's background must be an AnimationDrawable; any other drawable throws
                // ClassCastException here.
                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
                animationDrawable.start();
            }
        });
        
        setOnDismissListener(new OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
                // Stopping on dismiss keeps the animation from running while the dialog is hidden.
                animationDrawable.stop();
            }
        });
    }
}
