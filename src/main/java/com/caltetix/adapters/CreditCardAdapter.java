/*
 * Lists bank cards with icon, name, description and a check mark on the card whose id equals
 * choosedBankId. When a UserAgreement list is supplied, each row's name comes from the agreement
 * at the same index instead of from the card, so the two lists are read in parallel. update
 * replaces the card list and setChoosedBankId moves the check mark; both redraw the list.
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
import com.caltetix.marsbase.entitys.CreditCard;
import com.caltetix.marsbase.entitys.UserAgreement;

import java.util.ArrayList;
import java.util.List;

/** 
 * 银行列表adapter
 * 
 */
public class CreditCardAdapter extends BaseAdapter {
    private int choosedBankId;
	private Context context;
	private ArrayList<CreditCard> bankList;
	private List<UserAgreement> userAgreementList;
	/**
	 * Position of the row being bound. getView sets it just before updateUi, so updateUi can index
	 * userAgreementList.
	 */
	private int position;
	
	public CreditCardAdapter(Context mContext,List<UserAgreement> userAgreementList) {
	   this.context = mContext;
	   bankList = new ArrayList<CreditCard>();
	   this.userAgreementList = userAgreementList;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.position = position;
		CreditCard card = bankList.get(position);
		ViewHolder vholder;
	      // Child views are looked up only when a row is first inflated. Reused rows read the
	      // holder back from the tag.
	      if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_credit_card, null);
		    vholder = new ViewHolder();
		    findView(convertView,vholder);
		    convertView.setTag(vholder);
		   }else {
			vholder = (ViewHolder) convertView.getTag();
		 }
	   updateUi(card,vholder);
	   return convertView;
	}

	private void updateUi(CreditCard creditCard, ViewHolder vholder) {
		vholder.bankImg.setImageResource(creditCard.getResId());
		// A non-null agreement list needs at least as many entries as bankList, since it is
		// indexed by row position.
		vholder.bankName.setText(userAgreementList==null?creditCard.getName():userAgreementList.get(position).getBankDetailInfo());
		vholder.bankDescription.setText(creditCard.getDescription());
		// Reset first, because a reused row may still show the checked image from another card.
		vholder.checkBox.setImageResource(R.mipmap.checkbox_normal);
		if (choosedBankId==creditCard.getId()) {
			vholder.checkBox.setImageResource(R.mipmap.checkbox_d);
		}
	}

	private  class ViewHolder{
		public ImageView bankImg;
		public TextView bankName;
		public TextView bankDescription;
		public ImageView checkBox;
	}
	
	private void findView(View convertView, ViewHolder vholder) {
		vholder.bankImg = (ImageView) convertView.findViewById(R.id.bankIcon);
		vholder.bankName = (TextView) convertView.findViewById(R.id.bankNameContent);
		vholder.bankDescription = (TextView) convertView.findViewById(R.id.bankDescriptionContent);
		vholder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
	}
	
	 /**
	  * The argument is compared against CreditCard ids in updateUi, not against list positions.
	  */
	 public void setChoosedBankId(int position){
		choosedBankId = position;
		notifyDataSetChanged();
	}
	

	public void update(ArrayList<CreditCard> obj) {
		this.bankList = obj;
		notifyDataSetChanged();
	}
	

}
