/*
 * getView builds a fresh row for every position. It wraps the given layout in a new LinearLayout,
 * fills textViewDesc from the notice's text and shows imageViewIcon only while the notice is
 * unread.
 */
package com.caltetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltetix.entity.NoticeObject;
import com.caltetix.wap.android.R;

import java.util.List;

/**
 * Rows of the to-do list: the notice's text, with the bell shown while it is unread. The row
 * layout must contain textViewDesc and imageViewIcon.
 */
public class NoticeListAdapter extends ArrayAdapter<NoticeObject>
{
	private int resourceId;

	public NoticeListAdapter(Context context, int textViewResourceId,
			List<NoticeObject> list)
	{
		super(context, textViewResourceId, list);
		this.resourceId = textViewResourceId;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is never reused, so each call inflates a new row, and every row scrolled
		// into view costs one inflation.
		LinearLayout list_view_item = new LinearLayout(getContext());
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(resourceId, list_view_item, true);
		NoticeObject item = getItem(position);
		TextView textViewDesc = (TextView) list_view_item.findViewById(R.id.textViewDesc);
		ImageView imageViewIcon = (ImageView) list_view_item.findViewById(R.id.imageViewIcon);
		textViewDesc.setText(item.getDesc());
		// INVISIBLE rather than GONE keeps the icon's space, so read and unread rows line up.
		imageViewIcon.setVisibility(item.isReaded() ? View.INVISIBLE : View.VISIBLE);
		return list_view_item;
	}
}
