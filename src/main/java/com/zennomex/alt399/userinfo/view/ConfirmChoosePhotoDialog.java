/*
 * Bottom sheet that offers camera, gallery or cancel when choosing a photo. It passes a bottom
 * animation style and Position.BOTTOM to BaseDialog. Tapping camera or gallery calls the matching
 * method on a static listener and then dismisses; cancel only dismisses. Because the listener is
 * static, registerListener must be called before those taps, and the last registration serves
 * every instance.
 */
package com.zennomex.alt399.userinfo.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennomex.alt399.R;
import com.zennomex.alt399.common.widget.BaseDialog;

public class ConfirmChoosePhotoDialog extends BaseDialog implements View.OnClickListener{


    private TextView mCameraTextView;
    private TextView mGalleryTextView;
    private TextView mCancelTextView;

    private static DlgListener mDlgListener;

    public ConfirmChoosePhotoDialog(Context context) {
        super(context, R.style.bottom_animation_dlg,true, Position.BOTTOM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView so that its findViewById calls can find the three text
        // views.
        setContentView(R.layout.dialog_confirm_pick_photo);
        initView();
    }

    public void initView() {

        mCameraTextView = (TextView) findViewById(R.id.tv_camera);
        mGalleryTextView = (TextView) findViewById(R.id.tv_gallery);
        mCancelTextView = (TextView) findViewById(R.id.tv_cancel);

        mCameraTextView.setOnClickListener(this);
        mGalleryTextView.setOnClickListener(this);
        mCancelTextView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_camera:
                // The listener runs before dismiss, so it acts while the dialog is still showing.
                mDlgListener.camera();
                dismiss();
                break;
            case R.id.tv_gallery:
                mDlgListener.gallery();
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any listener registered earlier, for all instances.
     */
    public static void registerListener(DlgListener listener){
        mDlgListener = listener;
    }

    public interface DlgListener{
        void gallery();
        void camera();
    }

}
