/*
 * Shows a bottom-positioned, cancelable dialog with two text choices, passes the tapped choice to
 * a listener held in a static field, and then closes itself. The views are looked up in onCreate,
 * so clicks are wired only once the dialog is shown. registerListener can be called at any time
 * before a tap, and because the field is static, the last registration applies to every instance.
 */
package com.zennomex.alt399.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennomex.alt399.R;

public class CarpoolHaveCarDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Static, so one registration is shared by all instances and outlives any single dialog; when
     * it is null, a tap only dismisses.
     */
    private static DlgListener mListener;
    private TextView mCallCarTextView, mHaveCarTextView;


    public CarpoolHaveCarDialog(Context context) {
        super(context, R.style.bottom_animation_dlg, true, Position.BOTTOM);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_carpool_call_car);
        setCancelable(true);
        initView();
    }

    public void initView() {
        mCallCarTextView = (TextView) findViewById(R.id.tv_call_car);
        mHaveCarTextView = (TextView) findViewById(R.id.tv_have_car);

        mCallCarTextView.setOnClickListener(this);
        mHaveCarTextView.setOnClickListener(this);
    }

    public interface DlgListener {
        public void callCar();

        public void haveCar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_call_car:
                if (mListener != null) {
                    mListener.callCar();
                }
                dismiss();
                break;
            case R.id.tv_have_car:
                if (mListener != null) {
                    mListener.haveCar();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public static void registerListener(DlgListener listener) {
        mListener = listener;
    }
}
