package com.caltetix.view.wheel;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called when a user clicks on a wheel
 * item one time.</p>
 */
public interface OnWheelClickedListener {
	
	/**
	 * Callback method to be invoked when current item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	public abstract void onItemClicked(WheelView wheel, int itemIndex);
}
