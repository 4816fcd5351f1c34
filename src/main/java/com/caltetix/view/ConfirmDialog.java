/*
 * Two-button confirmation dialog that shows itself as soon as it is constructed and writes a
 * message into a text view. Its hooks attach behaviour to the OK and cancel buttons, each running
 * the caller's optional listener and then cancelling the dialog.
 */
package com.caltetix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caltetix.wap.android.R;

public class ConfirmDialog  extends AlertDialog {

	private TextView textViewMessage;
	private View btncancle;
	private View btnOk;

	public static ConfirmDialog create2btnDialog(Context ctx,int layoutId,String showMsg){
		
		// The message goes into R.id.textViewMobile, so the given layout must contain that id.
		return new ConfirmDialog(ctx,layoutId,R.id.textViewMobile,showMsg);
	}
	
	public ConfirmDialog(Context cntx,int layoutId,int textview_id,String ShowMsg) {
		super(cntx);
		// show() runs before the layout is set, so the custom layout replaces the content of a
		// dialog already on screen. The layout must also hold textViewMessage, buttonNegative and
		// buttonPositive.
		show();
		Window window = getWindow();
		window.setContentView(layoutId);

		TextView tvMobile = (TextView) window.findViewById(textview_id);

		tvMobile.setText(ShowMsg);

		textViewMessage = (TextView) window.findViewById(R.id.textViewMessage);
		btncancle = window.findViewById(R.id.buttonNegative);
		btnOk = window.findViewById(R.id.buttonPositive);
		 
	}

	public void setOnCancelClick(final View.OnClickListener lstn) {
		btncancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lstn != null) {
					lstn.onClick(v);
				}
				// Cancels even when lstn is null, so the button always closes the dialog.
				cancel();
			}
		});
	}

	public void setOnOkClick(final View.OnClickListener lstn) {
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lstn != null) {
					lstn.onClick(v);
				}
				cancel();
			}
		});
	}

	public void showSmsSendTo() {
		// Reveals the extra message view, whose text comes from the layout itself.
		textViewMessage.setVisibility(View.VISIBLE);
	}

}
