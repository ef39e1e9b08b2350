/*
 * Collects carpool filter choices in a top-positioned dialog: one of three mutually exclusive seat
 * checkboxes, a start and end time picked through DatePickerDialog, and two place fields.
 * Selections live in the public widget fields and in mRemain, which the caller reads when its
 * confirm callback runs. Each tap on a time field registers a fresh listener on DatePickerDialog
 * before showing it, and that listener rejects any time that would leave the end not after the
 * start. The filter button closes the dialog only when a listener is registered, while cancel
 * always closes it.
 */
package com.zennomex.alt399.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.zennomex.alt399.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FilterDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The listener of this dialog, registered by the screen that shows it.
     */
    private DlgListener mListener;
    /**
     * Kept for showing toasts and for building the picker dialogs.
     */
    private Context mContext;


    public CheckBox mLessTwoCheckBox;
    public CheckBox mTwoToFourCheckBox;
    public CheckBox mMoreFourCheckBox;

    public CleanableEditText mStartTimeEditText;
    public CleanableEditText mEndTimeEditText;

    public CleanableEditText mStartPlaceEditText;
    public CleanableEditText mEndPlaceEditText;

    public Button mFilterButton;
    public Button mCancelButton;

    /**
     * Empty means no seat range is selected; otherwise it holds the string tied to the one checked
     * box.
     */
    public String mRemain = "";

    public FilterDialog(Context context) {
        super(context, R.style.bottom_animation_dlg);
        mContext = context;
        // The views are built in the constructor, so the public widget fields can be used right
        // after construction, before show.
        initView();
        // Set after initView, so this dialog is always placed at the top.
        setmPosition(Position.TOP);
    }

    private void initView() {
        setContentView(R.layout.filter_carpool_info);

        mLessTwoCheckBox = (CheckBox) findViewById(R.id.cb_less_two);
        mTwoToFourCheckBox = (CheckBox) findViewById(R.id.cb_two_to_four);
        mMoreFourCheckBox = (CheckBox) findViewById(R.id.cb_more_four);

        mStartTimeEditText = (CleanableEditText) findViewById(R.id.et_start_time);
        mEndTimeEditText = (CleanableEditText) findViewById(R.id.et_end_time);

        mStartPlaceEditText = (CleanableEditText) findViewById(R.id.et_start_place);
        mEndPlaceEditText = (CleanableEditText) findViewById(R.id.et_end_place);

        mFilterButton = (Button) findViewById(R.id.bt_filter);
        mCancelButton = (Button) findViewById(R.id.bt_cancel);

        mLessTwoCheckBox.setOnClickListener(this);
        mTwoToFourCheckBox.setOnClickListener(this);
        mMoreFourCheckBox.setOnClickListener(this);

        mStartTimeEditText.setOnClickListener(this);
        mEndTimeEditText.setOnClickListener(this);
        mFilterButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    public interface DlgListener {
        void confirm();
    }

    public void registerListener(DlgListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_less_two:
                // Clearing the other two boxes makes the three act as a single choice; tapping the
                // checked box again unchecks it and resets mRemain to empty.
                mTwoToFourCheckBox.setChecked(false);
                mMoreFourCheckBox.setChecked(false);
                if (mLessTwoCheckBox.isChecked()) {
                    mRemain = "1:2";
                } else {
                    mRemain = "";
                }
                break;
            case R.id.cb_two_to_four:
                mLessTwoCheckBox.setChecked(false);
                mMoreFourCheckBox.setChecked(false);
                if (mTwoToFourCheckBox.isChecked()) {
                    mRemain = "2:4";
                } else {
                    mRemain = "";
                }
                break;
            case R.id.cb_more_four:
                mLessTwoCheckBox.setChecked(false);
                mTwoToFourCheckBox.setChecked(false);
                if (mMoreFourCheckBox.isChecked()) {
                    mRemain = "4:999";
                } else {
                    mRemain = "";
                }
                break;
            case R.id.et_start_time:
                // Built on each tap and registered just before the picker is shown, so the
                // picker's result goes to the start field.
                DatePickerDialog.PickTimeListener startTimeListener = new DatePickerDialog.PickTimeListener() {
                    @Override
                    public boolean set(String time) {
                        mStartTimeEditText.setText(time);
                        // The order check runs only once an end time exists. Example: on the same
                        // day, an end of 10:00 and a picked start of 10:30 gives end <= start, so
                        // the start field is cleared and false is returned; equal times are
                        // rejected as well.
                        if (!TextUtils.isEmpty(mEndTimeEditText.getText().toString())) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            try {
                                Date endTime = sdf.parse(mEndTimeEditText.getText().toString().trim());
                                Date startTime = sdf.parse(time.trim());
                                if (endTime.getTime() <= startTime.getTime()) {
                                    Toast.makeText(mContext, "开始时间不能大于截止时间", Toast.LENGTH_SHORT).show();
                                    mStartTimeEditText.setText("");
                                    return false;
                                } else {
                                    return true;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                };
                DatePickerDialog.registerListener(startTimeListener);
                new DatePickerDialog(mContext).show();
                break;
            case R.id.et_end_time:
                DatePickerDialog.PickTimeListener endTimeListener = new DatePickerDialog.PickTimeListener() {
                    @Override
                    public boolean set(String time) {
                        mEndTimeEditText.setText(time);
                        if (!TextUtils.isEmpty(mStartTimeEditText.getText().toString())) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            try {
                                // Unlike the start branch, the picked text is parsed here without
                                // trim.
                                Date endTime = sdf.parse(time);
                                Date startTime = sdf.parse(mStartTimeEditText.getText().toString().trim());
                                // The same rule as for the start field, but here the end field is
                                // cleared: an end equal to or earlier than the start is refused.
                                if (endTime.getTime() <= startTime.getTime()) {
                                    Toast.makeText(mContext, "截止时间不能小于开始时间", Toast.LENGTH_SHORT).show();
                                    mEndTimeEditText.setText("");
                                    return false;
                                } else {
                                    return true;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                };
                DatePickerDialog.registerListener(endTimeListener);
                new DatePickerDialog(mContext).show();
                break;
            case R.id.bt_filter:
                // With no listener registered, the dialog stays open on filter; confirm runs
                // before dismiss, while the fields still hold the choices.
                if (mListener != null) {
                    mListener.confirm();
                    dismiss();
                }
                break;
            case R.id.bt_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

}
