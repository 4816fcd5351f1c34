/*
 * Shows a top-anchored order-type menu as soon as it is constructed, marks the current type with a
 * check icon, and reports the row the user taps to the given OrderTypeSelectListener. Tapping a
 * row dismisses the menu and then notifies the listener. Tapping the outer layout only dismisses
 * it.
 */
package com.caltetix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.caltetix.core.enums.OrderTypeEnum;
import com.caltetix.listener.OrderTypeSelectListener;
import com.caltetix.wap.android.R;

public class SelectOrderTypeView {
	
	private AlertDialog dialog = null;
	private OrderTypeSelectListener listener = null;
	
	public SelectOrderTypeView(Context context,int iOrderType,
			OrderTypeSelectListener orderTypeSelectListener){
		this.listener = orderTypeSelectListener;
		Drawable ic_right = context.getResources().getDrawable(R.drawable.icon_right);
		Drawable ic_no = context.getResources().getDrawable(R.drawable.icon_no);
		dialog = new AlertDialog.Builder(context).create();
		// The custom layout is set after show(), so it replaces the content the AlertDialog builds
		// when shown, and the views below are looked up in that window.
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.TOP);
		window.setContentView(R.layout.dialog_order_type);
		
		ImageView ivAll = (ImageView) window.findViewById(R.id.imageViewAllOrder);
		ImageView ivPay = (ImageView) window.findViewById(R.id.imageViewPayOrder);
		ImageView ivCharge = (ImageView) window.findViewById(R.id.imageViewChargeOrder);
		// Exactly one row gets the check icon. Any value that matches neither pay nor charge,
		// including 0, marks the all-orders row.
		if(iOrderType == OrderTypeEnum.PAYRENT.getValue()){
			ivPay.setImageDrawable(ic_right);
			ivAll.setImageDrawable(ic_no);
			ivCharge.setImageDrawable(ic_no);
		}else if(iOrderType == OrderTypeEnum.CHARGERENT.getValue()){
			ivCharge.setImageDrawable(ic_right);
			ivAll.setImageDrawable(ic_no);
			ivPay.setImageDrawable(ic_no);
		}else{
			ivPay.setImageDrawable(ic_no);
			ivAll.setImageDrawable(ic_right);
			ivCharge.setImageDrawable(ic_no);
		}
		
		// Tapping the outer layout closes the menu without calling the listener.
		LinearLayout linearLayout = (LinearLayout) window.findViewById(R.id.linearLayout);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		RelativeLayout relativeLayoutAllOrder = (RelativeLayout) window.findViewById(R.id.relativeLayoutAllOrder);
		RelativeLayout relativeLayoutPayOrder = (RelativeLayout) window.findViewById(R.id.relativeLayoutPayOrder);
		RelativeLayout relativeLayoutChargeOrder = (RelativeLayout) window.findViewById(R.id.relativeLayoutChargeOrder);
		
		// The all-orders row reports 0, which the icon logic above treats as the all case.
		relativeLayoutAllOrder.setOnClickListener(
				new onSelectOrderClickListener(0));
		
		relativeLayoutPayOrder.setOnClickListener(
				new onSelectOrderClickListener(OrderTypeEnum.PAYRENT.getValue()));
		
		relativeLayoutChargeOrder.setOnClickListener(
				new onSelectOrderClickListener(OrderTypeEnum.CHARGERENT.getValue()));
	}
    
	/**
	 * Binds one order-type value to a row. The listener is called unconditionally, so it must not
	 * be null.
	 */
	private class onSelectOrderClickListener implements View.OnClickListener{
		
		private int orderType;
		
		public onSelectOrderClickListener(int orderType){
			this.orderType = orderType;
		}
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			SelectOrderTypeView.this.listener.onOrderTypeSelected(orderType);
		}
	};
}
