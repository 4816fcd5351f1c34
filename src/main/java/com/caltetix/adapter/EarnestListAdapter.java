/*
 * Lists earnest-money entries, each given as a map that holds an OrderRecord under "orderRecord"
 * and a RentRecord under "rentRecord". getView inflates the row layout into a new wrapper. It then
 * shows the order number after a fixed label prefix, the order's creation time, the description of
 * the earnest state and the earnest amount.
 */
package com.caltetix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltetix.core.enums.EarnestStateEnum;
import com.caltetix.core.util.DateUtil;
import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.dbmodels.rent.RentRecord;
import com.caltetix.wap.android.R;

import java.util.HashMap;
import java.util.List;

public class EarnestListAdapter extends ArrayAdapter<HashMap<String,Object>> 
{
	private int resourceId;
	
	public EarnestListAdapter(Context context, int textViewResourceId,
			List<HashMap<String,Object>> list) 
	{
		super(context, textViewResourceId, list);
		this.resourceId = textViewResourceId;
	}
	@SuppressLint("CutPasteId")
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LinearLayout list_view_item = new LinearLayout(getContext());
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
		vi.inflate(resourceId, list_view_item, true);
		HashMap<String, Object> item = getItem(position);
		// Both keys must be present with these types. A missing entry gives null and the getter
		// calls below fail; a value of another type fails the cast.
		OrderRecord orderRecord = (OrderRecord) item.get("orderRecord");
		RentRecord rentRecord = (RentRecord) item.get("rentRecord");

		TextView textViewOrderNo = (TextView) list_view_item.findViewById(R.id.textViewOrderNo);
		TextView textViewTime = (TextView) list_view_item.findViewById(R.id.textViewTime);
		TextView textViewEarnestState = (TextView) list_view_item.findViewById(R.id.textViewEarnestState);
		TextView textViewMoney = (TextView) list_view_item.findViewById(R.id.textViewMoney);
		
		textViewOrderNo.setText("交易号"+orderRecord.getOrderNo());
		textViewTime.setText(DateUtil.formatDate(orderRecord.getCreateTime()));
		textViewEarnestState.setText(EarnestStateEnum.fromValue(rentRecord.getEarnestState()).getDesc());
		// String.valueOf prints the amount exactly as stored, with no currency formatting.
		textViewMoney.setText(String.valueOf(rentRecord.getEarnestMoney()));
		return list_view_item;
	}
}
