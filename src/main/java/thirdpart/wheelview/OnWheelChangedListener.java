package thirdpart.wheelview;

/**
 * Notified of both the previous and the new current item in one call.
 */
public interface OnWheelChangedListener {
	/*
	 * Callback method to be invoked when current item changed
	 * 当滚动条移动时，调用此方法
	 * @param wheel the wheel view whose state has changed 
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
