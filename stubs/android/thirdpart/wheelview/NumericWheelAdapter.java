// Stand-in for the wheel widget's NumericWheelAdapter: the whole numbers from min to max as wheel items, each written with a String.format pattern (plain digits when none is given).
package thirdpart.wheelview;

public class NumericWheelAdapter implements WheelAdapter {

    private int mMinValue;
    private int mMaxValue;
    private String mFormat;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * @param format e.g. "%02d"; null writes plain digits
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    @Override
    public int getItemsCount() {
        return mMaxValue - mMinValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = mMinValue + index;
        return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
    }

    @Override
    public int getMaximumLength() {
        // Measures the formatted end items; the library counts the plain digits of the larger
        // absolute end, plus one for a minus sign.
        return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
    }
}
