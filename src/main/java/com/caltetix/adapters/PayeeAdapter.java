/*
 * Binds a list of UserPayee entries to payee rows for an AdapterView, showing each payee's name,
 * bank detail and bank logo from SystemService, plus a checkbox image that is checked for one
 * position. getView recycles row views through a ViewHolder stored in the view tag and hands each
 * row to updateData. update swaps in a new list and checked position together and then triggers a
 * redraw.
 */
package com.caltetix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltetix.mars.R;
import com.caltetix.marsbase.data.SystemService;
import com.caltetix.marsbase.entitys.UserPayee;

import java.util.ArrayList;
import java.util.List;

public class PayeeAdapter extends BaseAdapter {
    private Context context;
    private List<UserPayee> payeeList = new ArrayList<>();
    /**
     * Position of the checked row; it starts at 0, so the first row shows as checked until update
     * sets another value.
     */
    private int choosedPayeePostion;

    public PayeeAdapter(Context context, List<UserPayee> payeeList) {
        this.context = context;
        this.payeeList = payeeList;
    }

    @Override
    public int getCount() {
        return payeeList.size();
    }

    @Override
    public Object getItem(int position) {
        return payeeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so only the position identifies a row in click callbacks.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserPayee userPayee = payeeList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A new row is inflated only when no recycled view is offered; its child views are
            // looked up once and kept in the tag for later binds.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_payee_account, null);
            holder.bankDetail = (TextView) convertView.findViewById(R.id.textViewBankDetail);
            holder.bankLogo = (ImageView) convertView.findViewById(R.id.bankIcon);
            holder.imageViewCheck = (ImageView) convertView.findViewById(R.id.checkbox);
            holder.payeeName = (TextView) convertView.findViewById(R.id.payeeNameContent);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        updateData(position, userPayee, holder);
        return convertView;
    }

    private void updateData(int position, UserPayee userPayee, ViewHolder holder) {

        holder.bankDetail.setText(userPayee.formatedPayeeDetailWithBankName(SystemService.getBankNameFrom(userPayee)));
        holder.payeeName.setText(userPayee.getPayeeName());
        // The unchecked image is set first on every bind because a recycled row may still carry
        // the checked image from an earlier position.
        holder.imageViewCheck.setImageResource(R.mipmap.checkbox_normal);
        if (position == choosedPayeePostion) {
            holder.imageViewCheck.setImageResource(R.mipmap.checkbox_d);
        }
        holder.bankLogo.setImageResource(SystemService.getBankLogoDrawableFrom(userPayee));
    }


    private class ViewHolder {
        private ImageView bankLogo;
        private TextView payeeName;
        private TextView bankDetail;
        private ImageView imageViewCheck;
    }

    public void update(List<UserPayee> list, int choosedPayeePostion) {
        payeeList = list;
        this.choosedPayeePostion = choosedPayeePostion;
        notifyDataSetChanged();
    }
}
