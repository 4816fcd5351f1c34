package com.caltetix.view.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltetix.wap.android.R;

import java.util.List;

/**
 * The adapter for the pairs of text, has left and right text view.
 * Item view resource located by <code>res/layout/wheel_pairtext_item.xml</code>.
 */
public class PairTextWheelAdapter extends AbstractWheelAdapter {
	
	/**
	 * The layout root must be a LinearLayout holding txtLeft and txtRight. Both getItem and
	 * configureLinearLayout rely on this.
	 */
	public static final int PAIRTEXT_ITEM_RESOURCE = R.layout.wheel_pairtext_item;
	public static final int DEFAULT_TEXT_COLOR = 0xFF494747;
	/**
	 * TextView.setTextSize(float) reads this value as scaled pixels.
	 */
	public static final int DEFAULT_TEXT_SIZE = 20;
	
	// Attributes
	protected Context context;
	protected LayoutInflater inflater;

	private List<PairTextItem> dataList;
	
	// Text settings
	private int leftTextColor = DEFAULT_TEXT_COLOR;
	private int leftTextSize = DEFAULT_TEXT_SIZE;
	/**
	 * The left text aligns right and the right text aligns left, so the two halves meet in the
	 * middle.
	 */
	private int leftTextGravity = Gravity.RIGHT;
	private int leftTextTypeface = Typeface.NORMAL;
	private int rightTextColor = DEFAULT_TEXT_COLOR;
	private int rightTextSize = DEFAULT_TEXT_SIZE;
	private int rightTextGravity = Gravity.LEFT;
	private int rightTextTypeface = Typeface.NORMAL;
	
	
	/**
	 * Constructor
	 * @param context the current context
	 * @param data the pairs of text to show
	 */
	public PairTextWheelAdapter(Context context, List<PairTextItem> data) {
		this.context = context;
		
		inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The list is kept by reference, not copied. A null list counts as zero items.
		dataList = data;
	}
	
	/**
	 * Get the left text color
	 * @return the color
	 */
	public int getLeftTextColor() {
		return leftTextColor;
	}

	/**
	 * Set the left text color
	 * @param textColor the color to set
	 */
	public void setLeftTextColor(int textColor) {
		this.leftTextColor = textColor;
	}
	
	/**
	 * Gets the left text size
	 * @return the size
	 */
	public int getLeftTextSize() {
		return leftTextSize;
	}
	
	/**
	 * Set the left text size
	 * @param textSize the size to set
	 */
	public void setLeftTextSize(int textSize) {
		this.leftTextSize = textSize;
	}
	
	/**
	 * Get the gravity of left text
	 * @return the gravity
	 */
	public int getLeftTextGravity() {
		return leftTextGravity;
	}

	/**
	 * Set the gravity of left text
	 * @param textGravity the gravity to set
	 */
	public void setLeftTextGravity(int textGravity) {
		this.leftTextGravity = textGravity;
	}

	/**
	 * Get the typeface of left text
	 * @return the typeface
	 */
	public int getLeftTextTypeface() {
		return leftTextTypeface;
	}

	/**
	 * Set the typeface of left text
	 * @param typeface the typeface to set
	 */
	public void setLeftTextTypeface(int typeface) {
		this.leftTextTypeface = typeface;
	}
	
	/**
	 * Get the right text color
	 * @return the color
	 */
	public int getRightTextColor() {
		return rightTextColor;
	}

	/**
	 * Set the right text color
	 * @param textColor the color to set
	 */
	public void setRightTextColor(int textColor) {
		this.rightTextColor = textColor;
	}
	
	/**
	 * Gets the right text size
	 * @return the size
	 */
	public int getRightTextSize() {
		return rightTextSize;
	}
	
	/**
	 * Set the right text size
	 * @param textSize the size to set
	 */
	public void setRightTextSize(int textSize) {
		this.rightTextSize = textSize;
	}
	
	/**
	 * Get the gravity of right text
	 * @return the gravity
	 */
	public int getRightTextGravity() {
		return rightTextGravity;
	}

	/**
	 * Set the gravity of right text
	 * @param textGravity the gravity to set
	 */
	public void setRightTextGravity(int textGravity) {
		this.rightTextGravity = textGravity;
	}

	/**
	 * Get the typeface of right text
	 * @return the typeface
	 */
	public int getRightTextTypeface() {
		return rightTextTypeface;
	}

	/**
	 * Set the typeface of right text
	 * @param typeface the typeface to set
	 */
	public void setRightTextTypeface(int typeface) {
		this.rightTextTypeface = typeface;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = null;
		// An index outside [0, getItemsCount()) returns null instead of throwing.
		if (index >= 0 && index < getItemsCount()){
			if (cachedView == null) {
				view = getView(parent);
			} else {
				view = cachedView;
			}
			PairTextItem dataItem = dataList.get(index);
			// A recycled view must come from this adapter, or the cast fails. Only the texts and
			// styles are rewritten.
			configureLinearLayout((LinearLayout)view, dataItem.getLeftText(), dataItem.getRightText());
		}
		
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		View view = null;
		if (cachedView == null){
			view = getView(parent);
		} else {
			view = cachedView;
		}
		if (view instanceof LinearLayout){
			// Blank texts keep the padding rows at the same height as the real items.
			configureLinearLayout((LinearLayout)view, "", "");
		}
		return view;
	}

	@Override
	public int getItemsCount() {
		return dataList == null ? 0 : dataList.size();
	}
	
	/**
	 * Configures linear layout
	 * @param view the layout holding the left and right text views
	 * @param leftText the left text to set
	 * @param rightText the right text to set
	 */
	protected void configureLinearLayout(LinearLayout view, CharSequence leftText, CharSequence rightText){
		// Every style is reapplied on each call because a recycled view may still carry another
		// item's state.
		TextView txtLeft = (TextView)view.findViewById(R.id.txtLeft);
		TextView txtRight = (TextView)view.findViewById(R.id.txtRight);
		
		// Text color
		txtLeft.setTextColor(leftTextColor);
		// Text size
		txtLeft.setTextSize(leftTextSize);
		// Text gravity
		txtLeft.setGravity(leftTextGravity);
		// Forces a single line no matter what the text is
		txtLeft.setLines(1);
		// Text typeface
		txtLeft.setTypeface(Typeface.SANS_SERIF, leftTextTypeface);
		// Text
		txtLeft.setText(leftText);
		
		// Text color
		txtRight.setTextColor(rightTextColor);
		// Text size
		txtRight.setTextSize(rightTextSize);
		// Text gravity
		txtRight.setGravity(rightTextGravity);
		// Forces a single line no matter what the text is
		txtRight.setLines(1);
		// Text typeface
		txtRight.setTypeface(Typeface.SANS_SERIF, rightTextTypeface);
		// Text
		txtRight.setText(rightText);
	}
	
	private View getView(ViewGroup parent){
		// attachToRoot is false, so the parent's layout params are applied but the wheel adds the
		// view itself.
		return inflater.inflate(PAIRTEXT_ITEM_RESOURCE, parent, false);
		
	}
}
