/*
 * A non-cancelable dialog that confirms a ride order. It shows the start and end names and, when
 * one is given, the appointment time, and it sends the order on its own after a countdown. A Timer
 * started in initView ticks every second on its own thread: it increments mSecond and posts
 * message 100 to the Handler, which updates the send button and sends at 9. Pressing send sends at
 * once, cancel only closes, and onDismiss stops the timer. registerListener must be called before
 * either send path runs, since both call the listener directly.
 */
package com.zennomex.alt399.callcar.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.alt399.R;
import com.zennomex.alt399.callcar.model.PathInfo;
import com.zennomex.alt399.common.widget.BaseDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 最后确认预订单信息
 */

public class CallingCarWaitingDlg extends BaseDialog implements View.OnClickListener {
    private Button mCancelButton;
    private Button mSendButton;
    private PathInfo mPathInfo;
    private TextView mFromTextView;
    private TextView mEndTextView;
    private TextView mAppointTimeTextView;
    private LinearLayout mAppointTimeLinearLayout;
    private DlgListener mListener;
    private Timer mTimer;
    private String mAppointTimeString;
    private Context mContext;

    /**
     * The countdown length in ticks.
     */
    private final int DEF_SECOND = 9;
    /**
     * Written by the timer thread and read by the Handler.
     */
    private int mSecond = 0;

    public interface DlgListener {
        public void send();
    }

    /**
     * The Handler has no Looper argument, so it runs on the thread that builds the dialog.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The countdown shows 9 - mSecond; the first tick runs at once, so it shows 8 and
            // sends about 8 seconds later, at 0. A tick handled late may find mSecond past 9; it
            // sends all the same, once, and the ticks still queued are dropped.
            mSendButton.setText("确认订单(" + (DEF_SECOND-mSecond) + ")");
            if (mSecond >= DEF_SECOND) {
                mListener.send();
                mTimer.cancel();
                removeMessages(100);
                dismiss();
            }
        }
    };

    public CallingCarWaitingDlg(Context context, PathInfo pathInfo) {
        // Without an appointment time, mAppointTimeString stays null and the time row is left as
        // the layout defines it.
        super(context, R.style.bottom_animation_dlg, true, BaseDialog.Position.DEFAULT);
        this.mPathInfo = pathInfo;
        this.mContext = context;
    }

    public CallingCarWaitingDlg(Context context, PathInfo pathInfo, String appointTime) {
        super(context, R.style.bottom_animation_dlg, true, BaseDialog.Position.DEFAULT);
        this.mPathInfo = pathInfo;
        this.mAppointTimeString = appointTime;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calling_car_witing_res);
        // The back key does not close it; only the two buttons or the countdown do.
        this.setCancelable(false);

        initView();
    }

    private void initView() {
        mAppointTimeLinearLayout = (LinearLayout) findViewById(R.id.ll_appoint_time);
        mAppointTimeTextView = (TextView) findViewById(R.id.tv_appoint_time);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mSendButton = (Button) findViewById(R.id.btn_send);
        mFromTextView = (TextView) findViewById(R.id.tv_from);
        mEndTextView = (TextView) findViewById(R.id.tv_end);

        mFromTextView.setText(mPathInfo.getStartPos().getName());
        mEndTextView.setText(mPathInfo.getEndPos().getName());

        mCancelButton.setOnClickListener(this);
        mSendButton.setOnClickListener(this);

        // The appointment row is shown only for a non-empty time.
        if (!TextUtils.isEmpty(mAppointTimeString)) {
            mAppointTimeLinearLayout.setVisibility(View.VISIBLE);
            mAppointTimeTextView.setText(mAppointTimeString);
        }

        mTimer = new Timer();
        // The first tick runs with no delay, then one follows every 1000 ms.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSecond++;
                mHander.sendEmptyMessage(100);
            }
        }, 0, 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;

            case R.id.btn_send:
                // Stop the timer and drop the ticks already queued, so that none can send the order
                // a second time.
                mTimer.cancel();
                mHander.removeMessages(100);
                mListener.send();
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Stops the ticks on every close, including a cancel. Repeated cancel calls on a Timer do
        // nothing.
        mTimer.cancel();
    }

    /**
     * Registers the listener that sends this dialog's order.
     */
    public void registerListener(DlgListener listener) {
        mListener = listener;
    }
}
