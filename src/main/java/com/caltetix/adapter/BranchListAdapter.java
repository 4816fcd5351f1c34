/*
 * Shows a list of BankBranch entries with one name per row. getView inflates the resourceId layout
 * into a new LinearLayout wrapper and puts the branch name in its textViewBefore field.
 */
package com.caltetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltetix.marsbase.entitys.BankBranch;
import com.caltetix.wap.android.R;

import java.util.List;

public class BranchListAdapter extends ArrayAdapter<BankBranch> 
{
	private int resourceId;

	public BranchListAdapter(Context context, int textViewResourceId,
			List<BankBranch> list) 
	{
		super(context, textViewResourceId, list);
		this.resourceId = textViewResourceId;
	}
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LinearLayout list_view_item = new LinearLayout(getContext());
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
		// attachToRoot is true, so the inflated views become children of the wrapper, which
		// getView searches with findViewById and returns.
		vi.inflate(resourceId,list_view_item, true);
		BankBranch item = getItem(position);
		TextView textView = (TextView) list_view_item.findViewById(R.id.textViewBefore);
		textView.setText(item.getBranchName());

		return list_view_item;
	}
}
