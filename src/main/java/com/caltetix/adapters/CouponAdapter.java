/*
 * Shows cash coupons as rows of amount, deadline and comment. For layouts other than
 * item_cash_coupon, it also draws a check icon on one chosen coupon. chooseCouponBy toggles that
 * choice and getCouponPosition reports it, with EMPAY_COUPON meaning none. update clears the
 * choice whenever a new list arrives.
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
import com.caltetix.marsbase.entitys.CashCoupon;

import java.util.ArrayList;
import java.util.List;

/** 
 * 优惠券adapter
 */
public class CouponAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CashCoupon> couponList;
	private int layoutId;
	/**
	 * Value of choosedPosition when no coupon is chosen.
	 */
	public static final int EMPAY_COUPON = -1;
	private boolean isChoosed = true;
	private int choosedPosition;
	private boolean isSameChoose = false;
	
	public CouponAdapter(Context context,int layoutId) {
      inflater = LayoutInflater.from(context);
      couponList = new ArrayList<CashCoupon>();
      this.layoutId = layoutId;
      // The item_cash_coupon layout turns the check icon off. Any other layout id keeps it on and
      // must contain R.id.chooseIcon.
      if (layoutId == R.layout.item_cash_coupon) {
		isChoosed = false;
	 }
	}
	
	@Override
	public int getCount() {
	    return couponList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CashCoupon coupon = couponList.get(position);
		// Inflates a new row on every call and does not reuse convertView.
		View view = inflater.inflate(layoutId, null);
		TextView deadLine = (TextView) view.findViewById(R.id.deadlineContent);
		TextView denomination = (TextView) view.findViewById(R.id.moneyContent);
		TextView comment = (TextView) view.findViewById(R.id.commentContent);
		denomination.setText(coupon.getDenominationStr());
		deadLine.setText(coupon.getDeadline());
		comment.setText(coupon.getComment());
		 if (isChoosed) {
		   ImageView imageViewChoosed = (ImageView) view.findViewById(R.id.chooseIcon);
		   // Every row starts unchecked, and only the chosen position gets the checked image.
		   imageViewChoosed.setImageResource(R.mipmap.checkbox_normal);
		   if (position==choosedPosition) {
			   imageViewChoosed.setImageResource(R.mipmap.checkbox_d);
		   }
		}
		 return view;
	}
	
	public void chooseCouponBy(int position){
		// Tapping the chosen row again clears the choice. With 2 chosen, chooseCouponBy(2) sets
		// EMPAY_COUPON, while chooseCouponBy(3) selects 3.
		if (position==choosedPosition) {
			isSameChoose = true;
			choosedPosition = EMPAY_COUPON;
		}else {
			isSameChoose = false;
			choosedPosition = position;
		}
		notifyDataSetChanged();
		
	}
	
	public void update(List<CashCoupon> obj) {
		this.couponList = obj;
		choosedPosition = EMPAY_COUPON;
		notifyDataSetChanged();
	}

	public int getCouponPosition() {
		return choosedPosition;
	}
}
