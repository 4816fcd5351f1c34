package com.caltetix.views.wheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base adapter for one text per item; subclasses give the text.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

	// Text size in sp when no item layout is set
	private static final int DEFAULT_TEXT_SIZE = 18;

	private Context context;
	private LayoutInflater inflater;

	// Item layout and its TextView id; 0 builds a plain TextView
	private int itemResourceId;
	private int itemTextResourceId;
	// 0 keeps the layout's text size
	private int textSize;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * Size in sp, applied to every item view built afterwards.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	// Text of the item at index
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = createView(parent);
		}
		TextView textView = getTextView(convertView);
		if (textView != null) {
			if (textSize > 0) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
			textView.setText(getItemText(index));
		}
		return convertView;
	}

	private View createView(ViewGroup parent) {
		if (itemResourceId != 0) {
			return inflater.inflate(itemResourceId, parent, false);
		}
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		// setLines, not setSingleLine: a detached single-line TextView never scrolls centred text
		// into view
		textView.setLines(1);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(0, padding, 0, padding);
		return textView;
	}

	private TextView getTextView(View view) {
		if (itemTextResourceId != 0) {
			return (TextView) view.findViewById(itemTextResourceId);
		}
		return view instanceof TextView ? (TextView) view : null;
	}
}
