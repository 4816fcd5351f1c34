/*
 * Sets a ListView's layout height to the total height of all its rows. Each adapter row is built
 * and measured against the screen width, then divider gaps and an optional extra amount are added.
 */
package com.caltetix.view.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caltetix.core.util.ScreenUtils;

public class ListViewUtil {
	
	private static final String TAG = "ListViewUtil";

	/**
	 * 动态设置ListView的高度
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {

		setListViewHeightBasedOnChildren(listView, 0);
	}
	/**
	 * 动态设置ListView的高度
	 * 参数increasedHeight在原始高度上需要增加的部分
	 * @param listView
	 * @param increasedHeight
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView,int increasedHeight) {
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there is nothing to measure, so the current height is left unchanged.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int width = ScreenUtils.getScreenWidth(listView.getContext());
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
		// UNSPECIFIED lets each row report its full natural height.
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		Log.e(TAG, "widthMeasureSpec : " + widthMeasureSpec +" heightMeasureSpec : " + heightMeasureSpec);
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// A null convertView asks the adapter to build a fresh row for each index.
			View listItem = listAdapter.getView(i, null, listView);

			listItem.measure(widthMeasureSpec, heightMeasureSpec);
			totalHeight += listItem.getMeasuredHeight();
		}
		// Dividers sit only between rows, so 3 rows of 50 px with a 2 px divider give 150 + 2*2 =
		// 154, and an empty adapter gives 0.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		
		//设置listview的总高度
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		
		//增加需要增加的高度
		params.height += increasedHeight;
		
		listView.setLayoutParams(params);
	}

}
