package com.caltetix.view.wheel;

/**
 * Wheel changed listener interface.
 * <p>The this listener there are two ways to get indexes:
 * <li> {@link #onChanging(WheelView, int, int)} - means that scrolling is in progress and items are not set yet
 * <li> {@link #onChanged(WheelView, int, int)} - means that scrolling has finished and items are set
 * So it is just two moments on the time scale
 */
public interface OnWheelChangedListener {
	
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	public abstract void onChanged(WheelView wheel, int oldValue, int newValue);

	/**
	 * Callback method to be invoked when current item is changing
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	public abstract void onChanging(WheelView wheel, int oldValue, int newValue);
}
