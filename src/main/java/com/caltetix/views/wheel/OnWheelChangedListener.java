package com.caltetix.views.wheel;

/**
 * 滚轮组件change事件处理接口
 */
public interface OnWheelChangedListener {

	//滚轮数据改变时触发
	void onChanged(WheelView wheel, int oldValue, int newValue);

	//滚轮数据正在改变时触发
	void onChanging(WheelView wheel, int oldValue, int newValue);
}
