/*
 * Holds a fixed list of payees and an array of check icons sized to that list. setPayeeData fills
 * a row with payee name, a bank logo found through SystemService, and a detail line of the card
 * number formatted by StringUtil.getIdNoString plus the bank name. It also stores the row's check
 * icon by position and adds a click handler that checks that row and unchecks every other stored
 * icon. getView returns the view it is given unchanged.
 */
package com.caltetix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltetix.mars.R;
import com.caltetix.marsbase.data.SystemService;
import com.caltetix.marsbase.entitys.UserPayee;
import com.caltetix.marsbase.utils.StringUtil;

import java.util.List;

public class PayeeAccountAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<UserPayee> payeeList;
    /**
     * Check icon per row position, filled in by setPayeeData. It is sized once, and payeeList is
     * assigned only in the constructor, so the sizes match.
     */
    private ImageView[] imageViews;
    /**
     * Position of the chosen payee, starting at the first row.
     */
    private int choosedPayee = 0;

    public PayeeAccountAdapter(Context context, List<UserPayee> payeeList) {
        inflater = LayoutInflater.from(context);
        this.payeeList = payeeList;
        imageViews = new ImageView[payeeList.size()];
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    private void setPayeeData(final int position, final UserPayee userPayee, final ViewHolder viewHolder) {
        String payeeCardNo = StringUtil.getIdNoString(userPayee.getPayeeCardNo());
        String detail = payeeCardNo + " " + userPayee.getBankName();
        viewHolder.bankDetail.setText(detail);

        final String userName = userPayee.getPayeeName();
        viewHolder.payeeName.setText(userName);
        viewHolder.imageViewCheck.setImageResource(R.mipmap.checkbox_normal);
        // Position 0 is drawn checked on every bind, whatever choosedPayee holds.
        if (position == 0) {
            viewHolder.imageViewCheck.setImageResource(R.mipmap.checkbox_d);
        }
        imageViews[position] = viewHolder.imageViewCheck;
        viewHolder.linearLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosedPayee = position;
                // Loops over every position but changes only the icons already stored, leaving
                // just the tapped position checked.
                for (int i = 0; i < payeeList.size(); i++) {
                    // rows not bound yet have no check icon
                    if (imageViews[i] == null) {
                        continue;
                    }
                    if (choosedPayee != i) {
                        imageViews[i].setImageResource(R.mipmap.checkbox_normal);
                    } else {
                        imageViews[i].setImageResource(R.mipmap.checkbox_d);
                    }
                }
            }
        });

        // Maps the payee's bank value to a bank entry, then that entry's code to a drawable
        // resource id.
        String bankCodeStr = SystemService.getPayeeBankBy(userPayee.getPayeeBank()).getCode();
        int resId = SystemService.getBankCodeForDrawable(bankCodeStr);
        viewHolder.bankLogo.setImageResource(resId);
    }

    static class ViewHolder {
        public TextView bankDetail;
        public TextView payeeName;
        public ImageView bankLogo;
        public LinearLayout linearLayoutItem;
        public ImageView imageViewCheck;
    }

    /**
     * Fills the holder with one row's child views, looked up by id.
     */
    private void findView(View convertView, ViewHolder holder) {
        holder.bankDetail = (TextView) convertView.findViewById(R.id.textViewBankDetail);
        holder.bankLogo = (ImageView) convertView.findViewById(R.id.bankIcon);
        holder.imageViewCheck = (ImageView) convertView.findViewById(R.id.checkbox);
        holder.payeeName = (TextView) convertView.findViewById(R.id.payeeNameContent);
        holder.linearLayoutItem = (LinearLayout) convertView.findViewById(R.id.linearLayoutItem);
    }
}
