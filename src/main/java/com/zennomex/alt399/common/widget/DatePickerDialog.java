/*
 * A bottom-anchored, full-width sheet of five number wheels that starts at the current local date
 * and time. The day wheel's range is rebuilt whenever the year or month wheel changes, so it
 * always matches that month's length. Confirm builds the time text from the wheel indexes and
 * hands it to the one static listener. Cancel just dismisses.
 */
package com.zennomex.alt399.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zennomex.alt399.R;

import java.util.Calendar;
import java.util.Locale;

import thirdpart.wheelview.NumericWheelAdapter;
import thirdpart.wheelview.OnWheelChangedListener;
import thirdpart.wheelview.WheelView;

/**
 * Bottom sheet with year, month, day, hour and minute wheels, starting at the current time. The
 * pick goes to the registered listener as "yyyy-MM-dd HH:mm"; the sheet closes unless the listener
 * refuses the time.
 */
public class DatePickerDialog extends BaseDialog implements View.OnClickListener {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    /**
     * Static, so the last registration wins for every instance.
     */
    private static PickTimeListener mListener;

    private WheelView mYearWheelView;
    private WheelView mMonthWheelView;
    private WheelView mDayWheelView;
    private WheelView mHourWheelView;
    private WheelView mMinuteWheelView;
    private Button mConfirmButton;
    private Button mCancelButton;

    public interface PickTimeListener {
        /**
         * @param time the pick as "yyyy-MM-dd HH:mm"
         * @return false if the time is refused; the picker then stays open
         */
        boolean set(String time);
    }

    public DatePickerDialog(Context context) {
        super(context, R.style.bottom_animation_dlg, true, Position.BOTTOM);
        setContentView(R.layout.dialog_date_picker);
        setCancelable(true);
        initView();
    }

    private void initView() {
        mYearWheelView = (WheelView) findViewById(R.id.wv_year);
        mMonthWheelView = (WheelView) findViewById(R.id.wv_month);
        mDayWheelView = (WheelView) findViewById(R.id.wv_day);
        mHourWheelView = (WheelView) findViewById(R.id.wv_hour);
        mMinuteWheelView = (WheelView) findViewById(R.id.wv_minute);
        mConfirmButton = (Button) findViewById(R.id.btn_confirm);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);

        Calendar now = Calendar.getInstance();
        mYearWheelView.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        mYearWheelView.setLabel("年");
        // Year wheel indexes count from START_YEAR, so index = year − 1900.
        mYearWheelView.setCurrentItem(now.get(Calendar.YEAR) - START_YEAR);

        mMonthWheelView.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        mMonthWheelView.setLabel("月");
        mMonthWheelView.setCyclic(true);
        // Calendar.MONTH is zero-based, which matches the wheel index: item 0 shows 01.
        mMonthWheelView.setCurrentItem(now.get(Calendar.MONTH));

        mDayWheelView.setLabel("日");
        mDayWheelView.setCyclic(true);
        // This has to run before setCurrentItem, because it creates the day wheel's adapter.
        updateDays();
        mDayWheelView.setCurrentItem(now.get(Calendar.DAY_OF_MONTH) - 1);

        mHourWheelView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mHourWheelView.setLabel("时");
        mHourWheelView.setCyclic(true);
        mHourWheelView.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));

        mMinuteWheelView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mMinuteWheelView.setLabel("分");
        mMinuteWheelView.setCyclic(true);
        mMinuteWheelView.setCurrentItem(now.get(Calendar.MINUTE));

        // The number of days follows the chosen year and month.
        OnWheelChangedListener monthListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        mYearWheelView.addChangingListener(monthListener);
        mMonthWheelView.addChangingListener(monthListener);

        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(START_YEAR + mYearWheelView.getCurrentItem(), mMonthWheelView.getCurrentItem(), 1);
        // This gives the chosen month's true length, leap Februaries included.
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The current day index is kept but capped at the last day. Going from the 31st to a
        // 28-day month moves index 30 to 27, which is the 28th.
        int day = Math.min(mDayWheelView.getCurrentItem(), days - 1);
        mDayWheelView.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
        mDayWheelView.setCurrentItem(day);
    }

    /**
     * Hides the hour and minute wheels; the time passed on still ends with their "HH:mm".
     */
    public void hidderHourAndMinute() {
        // The hidden wheels keep the current hour and minute set in initView, and those values
        // still end up in the time text.
        mHourWheelView.setVisibility(View.GONE);
        mMinuteWheelView.setVisibility(View.GONE);
    }

    public static void registerListener(PickTimeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Locale.US keeps the digits ASCII. Months and days add 1 to their indexes, while
                // hours and minutes are their indexes.
                String time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
                        START_YEAR + mYearWheelView.getCurrentItem(),
                        mMonthWheelView.getCurrentItem() + 1,
                        mDayWheelView.getCurrentItem() + 1,
                        mHourWheelView.getCurrentItem(),
                        mMinuteWheelView.getCurrentItem());
                // With no listener registered, confirm always closes the sheet.
                if (mListener == null || mListener.set(time)) {
                    dismiss();
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
