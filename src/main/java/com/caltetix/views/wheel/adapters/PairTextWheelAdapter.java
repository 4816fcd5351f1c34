/*
 * Supplies wheel rows that each show two texts side by side, taken from a list of PairTextItem.
 * getItem and getEmptyItem inflate the row layout only when no recycled view is passed in.
 * configureLinearLayout then restyles both columns from the per-column settings and fills them,
 * and getItemsCount bounds which indexes yield a row.
 */
package com.caltetix.views.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltetix.mars.R;

import java.util.List;

/**
 * 滚轮的默认Adapter，支持左右双列
 */
public class PairTextWheelAdapter extends AbstractWheelAdapter{
	
	//滚轮视图模板
	public static final int PAIRTEXT_ITEM_RESOURCE = R.layout.wheel_pairtext_item;
	//缺省文本颜色
	public static final int DEFAULT_TEXT_COLOR = 0xFF494747;
	//缺省文本大小
	public static final int DEFAULT_TEXT_SIZE = 20;
	
	protected Context context;
	protected LayoutInflater inflater;
	
	/**
	 * May be null, which getItemsCount reports as zero items, so getItem then returns null for
	 * every index.
	 */
	private List<PairTextItem> dataList;

	//左右TextView的显示属性
	private int leftTextColor = DEFAULT_TEXT_COLOR;
	private int leftTextSize = DEFAULT_TEXT_SIZE;
	/**
	 * The left column defaults to right alignment and the right column to left alignment, so the
	 * two texts meet near the middle.
	 */
	private int leftTextGravity = Gravity.RIGHT;
	private int leftTextTypeface = Typeface.NORMAL;
	private int rightTextColor = DEFAULT_TEXT_COLOR;
	private int rightTextSize = DEFAULT_TEXT_SIZE;
	private int rightTextGravity = Gravity.LEFT;
	private int rightTextTypeface = Typeface.NORMAL;

	public PairTextWheelAdapter(Context context,List<PairTextItem> dataList) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataList = dataList;
	}
	

	public int getLeftTextColor() {
		return leftTextColor;
	}

	/**
	 * Style setters affect only rows configured afterwards; rows already on screen keep their old
	 * look until the wheel asks for them again.
	 */
	public void setLeftTextColor(int leftTextColor) {
		this.leftTextColor = leftTextColor;
	}

	public int getLeftTextSize() {
		return leftTextSize;
	}

	public void setLeftTextSize(int leftTextSize) {
		this.leftTextSize = leftTextSize;
	}

	public int getLeftTextGravity() {
		return leftTextGravity;
	}

	public void setLeftTextGravity(int leftTextGravity) {
		this.leftTextGravity = leftTextGravity;
	}

	public int getLeftTextTypeface() {
		return leftTextTypeface;
	}

	public void setLeftTextTypeface(int leftTextTypeface) {
		this.leftTextTypeface = leftTextTypeface;
	}

	public int getRightTextColor() {
		return rightTextColor;
	}

	public void setRightTextColor(int rightTextColor) {
		this.rightTextColor = rightTextColor;
	}

	public int getRightTextSize() {
		return rightTextSize;
	}

	public void setRightTextSize(int rightTextSize) {
		this.rightTextSize = rightTextSize;
	}


	public int getRightTextGravity() {
		return rightTextGravity;
	}

	public void setRightTextGravity(int rightTextGravity) {
		this.rightTextGravity = rightTextGravity;
	}

	public int getRightTextTypeface() {
		return rightTextTypeface;
	}

	public void setRightTextTypeface(int rightTextTypeface) {
		this.rightTextTypeface = rightTextTypeface;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent){
		View view = null;
		// Out-of-range indexes return null instead of throwing.
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				convertView = getView(parent);
			}
			PairTextItem dataItem = dataList.get(index);
			// The cast assumes the recycled or inflated row is a LinearLayout holding txtLeft and
			// txtRight.
			configureLinearLayout((LinearLayout) convertView, dataItem.getLeftText(), dataItem.getRightText());
			view = convertView;
		}
		return view;
	}


	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getView(parent);
		}
		// A recycled view of another type is returned unchanged rather than cleared.
		if (convertView instanceof LinearLayout) {
			configureLinearLayout((LinearLayout) convertView,"","");
		}
		return convertView;
	}

	/**
	 * Every style is reapplied on each call because a recycled row may carry earlier settings;
	 * sizes go through setTextSize, which TextView reads as scaled pixels, and each column is held
	 * to one line.
	 */
	protected void configureLinearLayout(LinearLayout view, CharSequence leftText, CharSequence rightText) {
		TextView txtLeft = (TextView) view.findViewById(R.id.txtLeft);
		TextView txtRight = (TextView) view.findViewById(R.id.txtRight);

		//配置左列显示样式
		txtLeft.setTextColor(leftTextColor);
		txtLeft.setTextSize(leftTextSize);
		txtLeft.setGravity(leftTextGravity);
		txtLeft.setLines(1);
		// The stored typeface value is a style such as Typeface.NORMAL, applied to the sans-serif
		// family.
		txtLeft.setTypeface(Typeface.SANS_SERIF,leftTextTypeface);
		txtLeft.setText(leftText);

		//配置右列显示样式
		txtRight.setTextColor(rightTextColor);
		txtRight.setTextSize(rightTextSize);
		txtRight.setGravity(rightTextGravity);
		txtRight.setLines(1);
		txtRight.setTypeface(Typeface.SANS_SERIF,rightTextTypeface);
		txtRight.setText(rightText);
	}
	
	/**
	 * 加载滚轮的视图模板
	 * */
	private View getView(ViewGroup parent) {
		// Passing the parent with attachToRoot false gives the row the parent's layout params and
		// leaves adding it to the caller.
		return inflater.inflate(PAIRTEXT_ITEM_RESOURCE, parent, false);
	}

	@Override
	public int getItemsCount() {
		return dataList == null ? 0 : dataList.size();
	}
}
