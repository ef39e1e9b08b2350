package thirdpart.wheelview;

/**
 * Supplies wheel items by index. getItem may return null, so callers must handle that.
 */
public interface WheelAdapter {

	/*
	 * @return the items count 数量
	 */
	public int getItemsCount();

	/*
	 * Returns a wheel item by index
	 * 
	 * @param index the item index 下标
	 * @return the wheel item text or null
	 */
	public String getItem(int index);

	/*
	 * @return the maximum length of wheel item
	 * 长度
	 */
	public int getMaximumLength();
}
