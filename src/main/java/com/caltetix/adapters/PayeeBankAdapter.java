/*
 * Lists the payee banks returned by SystemService.getPayeeBanks at construction, each row showing
 * the bank's icon, name, description and a checkbox image. The checked row is the one whose bank
 * id equals choosedBankId rather than a position; setChoosedBankId changes it and redraws. getView
 * recycles rows through a ViewHolder kept in the view tag, filled once by findView and rebound on
 * every call by updateUi.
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
import com.caltetix.marsbase.entitys.BankCard;

import java.util.ArrayList;

public class PayeeBankAdapter extends BaseAdapter {
    private Context context;
    private final ArrayList<BankCard> bankList;
    /**
     * Selected bank id, defaulting to 0, so a bank whose id is 0 shows as checked before any id is
     * set.
     */
    private int choosedBankId;

    public PayeeBankAdapter(Context context) {
        this.context = context;
        // The bank list is fetched once here; nothing in this adapter reloads or replaces it.
        bankList = SystemService.getPayeeBanks();
    }

    @Override
    public int getCount() {
        return bankList.size();
    }

    @Override
    public Object getItem(int position) {
        return bankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0; callers must go by position to find the bank.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankCard payeeBank = bankList.get(position);
        ViewHolder vholder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_credit_card, null);
            vholder = new ViewHolder();
            findView(convertView, vholder);
            convertView.setTag(vholder);
        } else {
            vholder = (ViewHolder) convertView.getTag();
        }
        updateUi(payeeBank, vholder);
        return convertView;
    }

    private void updateUi(BankCard payeeBank, ViewHolder vholder) {
        vholder.bankImg.setImageResource(payeeBank.getResId());
        vholder.bankName.setText(payeeBank.getName());
        vholder.bankDescription.setText(payeeBank.getDescription());
        // Reset to unchecked before the id test so a recycled row doesn't keep an old check mark.
        vholder.checkBox.setImageResource(R.mipmap.checkbox_normal);
        if (choosedBankId == payeeBank.getId()) {
            vholder.checkBox.setImageResource(R.mipmap.checkbox_d);
        }
    }

    private void findView(View convertView, ViewHolder vholder) {
        vholder.bankImg = (ImageView) convertView.findViewById(R.id.bankIcon);
        vholder.bankName = (TextView) convertView.findViewById(R.id.bankNameContent);
        vholder.bankDescription = (TextView) convertView.findViewById(R.id.bankDescriptionContent);
        vholder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
    }

    private class ViewHolder {
        public ImageView bankImg;
        public TextView bankName;
        public TextView bankDescription;
        public ImageView checkBox;
    }

    public void setChoosedBankId(int id) {
        this.choosedBankId = id;
        notifyDataSetChanged();
    }
}
