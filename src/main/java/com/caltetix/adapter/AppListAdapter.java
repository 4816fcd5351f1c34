/*
 * Binds AppRecommended entries to list rows. Each row is the resourceId layout inflated into a new
 * LinearLayout and filled with the app's name and description. The row's icon ImageView is passed
 * to the DownloadImgListener with the item's image URL, so the adapter itself loads no image.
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

import com.caltetix.dbmodels.AppRecommended;
import com.caltetix.listener.DownloadImgListener;
import com.caltetix.wap.android.R;

import java.util.List;

public class AppListAdapter extends ArrayAdapter<AppRecommended>
{
	/**
	 * Layout inflated for every row; the same id is also given to ArrayAdapter as its resource.
	 */
	private int resourceId;
	private DownloadImgListener listener;

	public AppListAdapter(Context context, int textViewResourceId,
			List<AppRecommended> list, DownloadImgListener listener)
	{
		super(context, textViewResourceId, list);
		resourceId = textViewResourceId;
		this.listener = listener;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout list_view_item = new LinearLayout(getContext());
		// This literal is the same service name as Context.LAYOUT_INFLATER_SERVICE.
		String inflater = "layout_inflater";
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				inflater);
		vi.inflate(resourceId, list_view_item, true);
		AppRecommended item = getItem(position);
		TextView textViewAppName = (TextView) list_view_item
				.findViewById(R.id.textViewAppName);
		TextView textViewAppDesc = (TextView) list_view_item
				.findViewById(R.id.textViewDesc);
		ImageView imageView = (ImageView) list_view_item
				.findViewById(R.id.imageViewAppIcon);
		textViewAppName.setText(item.getAppName());
		textViewAppDesc.setText(item.getAppDesc());
		// The listener receives the ImageView that was just created, so it must fill that view
		// itself.
		listener.onDownloadImg(imageView, item.getImgUrl());
		return list_view_item;
	}

}
