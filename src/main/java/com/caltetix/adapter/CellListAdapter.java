/*
 * Renders cell search results by splitting each cell name around the typed search text, so the
 * matching part sits in its own TextView between the text before and after it. When a province
 * name is present, the province, city and area are also shown, wrapped in parentheses.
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

import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.entity.CellListItem;
import com.caltetix.wap.android.R;

import java.util.List;

public class CellListAdapter extends ArrayAdapter<CellListItem> 
{
	private int resourceId;
	private static final String TAG = "CellListAdapter";
	public CellListAdapter(Context context, int textViewResourceId,
			List<CellListItem> list) 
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
		CellListItem item = getItem(position);
		
		TextView tvProvinceName = (TextView) list_view_item.findViewById(R.id.textViewProvinceName);
		TextView tvCityName = (TextView) list_view_item.findViewById(R.id.textViewCityName);
		TextView tvAreaName = (TextView) list_view_item.findViewById(R.id.textViewAreaName);
		TextView tvCellNameSearch = (TextView) list_view_item.findViewById(R.id.textViewCellNameSearch);
		TextView tvCellNameBefore = (TextView) list_view_item.findViewById(R.id.textViewCellNameBefore);
		TextView tvCellNameAfter = (TextView) list_view_item.findViewById(R.id.textViewCellNameAfter);
		
		String cellName = item.getCellName();
		String searchName = item.getSearchCellName();
		
		// The match is case-insensitive, but the search text must occur in the cell name: indexOf
		// would give -1 and substring(0, -1) would throw. Example: cell "Green Park" with search
		// "park" gives start 6 and end 10, so before is "Green " and after is "".
		int start = cellName.toLowerCase().indexOf(searchName.toLowerCase());
		int end=start+searchName.length();
		String cellNameBefore = cellName.substring(0,start);
		String cellNameAfter = cellName.substring(end);
		
		String provinceName = item.getProvinceName();
		// When the province is null or empty, province, city and area are all left unset, even if
		// city or area has a value.
		if(!StringUtil.isNullOrEmpty(provinceName))
		{
			tvProvinceName.setText("("+provinceName);
			tvCityName.setText(item.getCityName());
			tvAreaName.setText(item.getAreaName()+")");
		}
		// The middle field shows the search text as the user typed it, not the cell name's own
		// casing of that part.
		tvCellNameSearch.setText(searchName);
		tvCellNameBefore.setText(cellNameBefore);
		tvCellNameAfter.setText(cellNameAfter);
		
		return list_view_item;
	}

}
