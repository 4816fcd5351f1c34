package com.caltetix.views.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 统一的滚轮组件适配器接口
 */
public interface WheelViewAdapter {

	/**
	 * 返回可供选择的数据项个数
	 */
	int getItemsCount();
	
	/**
	 * 获得可供选择的数据项视图
	 */
	View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * 获得不可选的数据项视图
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * 注册后可以动态改变数据项视图
	 */
	void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * 反注册
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
