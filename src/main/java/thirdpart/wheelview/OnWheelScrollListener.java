package thirdpart.wheelview;

/**
 * Started and finished bracket a scroll, so work can wait until the wheel stops.
 */
public interface OnWheelScrollListener {
	/*
	 * Callback method to be invoked when scrolling started
	 * 滚动条开始滚动时，调用此方法
	 * 
	 * @param wheel the wheel view
	 */
	public void onScrollingStarted(WheelView wheel);

	/*
	 * Callback method to be invoked when scrolling ended
	 * 滚动条滚动结束时，调用此方法
	 * 
	 * @param wheel the wheel view
	 */
	public void onScrollingFinished(WheelView wheel);
}
