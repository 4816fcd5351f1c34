package com.caltetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltetix.BLL.SystemService;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.user.UserPayee;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.wap.android.R;

import java.util.List;

/**
 * Rows of the user's payee accounts: bank logo, payee name, bank name and the card number in
 * groups of four. The row layout must contain imageViewIcon, textViewPayeeName, textViewBankName
 * and textViewCardNo.
 */
public class UserPayeeListAdapter extends ArrayAdapter<UserPayee>
{
	private int resourceId;
	private DBHelper dbHelper;

	public UserPayeeListAdapter(Context context, int textViewResourceId,
			List<UserPayee> list, DBHelper dbHelper)
	{
		super(context, textViewResourceId, list);
		this.resourceId = textViewResourceId;
		this.dbHelper = dbHelper;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout list_view_item = new LinearLayout(getContext());
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(resourceId, list_view_item, true);
		UserPayee item = getItem(position);
		ImageView imageViewIcon = (ImageView) list_view_item.findViewById(R.id.imageViewIcon);
		TextView textViewPayeeName = (TextView) list_view_item.findViewById(R.id.textViewPayeeName);
		TextView textViewBankName = (TextView) list_view_item.findViewById(R.id.textViewBankName);
		TextView textViewCardNo = (TextView) list_view_item.findViewById(R.id.textViewCardNo);
		// 0 for a bank without a logo leaves the icon empty.
		imageViewIcon.setImageResource(SystemService.getBankCode4Drawable(dbHelper, item.getPayeeBankCode()));
		textViewPayeeName.setText(item.getPayeeName());
		textViewBankName.setText(item.getPayeeBankName());
		textViewCardNo.setText(StringUtil.getTrimBankNoString(item.getPayeeCardNo()));
		return list_view_item;
	}
}
