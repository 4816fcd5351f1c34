package com.caltetix.views.wheel;

/**
 * 滚轮组件滚动事件回调接口
 */
public interface OnWheelScrollListener {

	//滚轮开始滚动时触发
	void onScrollingStarted(WheelView wheel);

	//滚轮滚动结束时触发
	void onScrollingFinished(WheelView wheel);
}
