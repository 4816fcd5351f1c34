/*
 * Callback reporting which item index of a WheelView was clicked.
 */
package com.caltetix.views.wheel;

/**
 * 监听滚轮上item点击事件的接口
 */
public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
