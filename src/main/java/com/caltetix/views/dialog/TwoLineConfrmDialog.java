/*
 * Confirmation dialog with a top message, an optional centre message and one button; the button
 * runs the listener's onConfirm and then cancels the dialog. The first createDialog sizes it from
 * the screen and the second takes explicit sizes, and both feed the public constructor, which
 * shows the dialog before filling its window.
 */
package com.caltetix.views.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.caltetix.mars.R;
import com.caltetix.marsbase.utils.PhoneUtil;

public class TwoLineConfrmDialog extends AlertDialog{
	/**
	 * Static, so shared by every instance and overwritten by each call to the screen-sized
	 * createDialog; the explicit-size overload leaves them alone.
	 */
	public static int width ;
	public static int height;
	private TextView topMsgContent;
	private TextView centerMsgContent;
	private Button confirmButton;

	public static TwoLineConfrmDialog createDialog(Context context, String buttonStr, String topMsg, String centerMsg, OnConfirmButtonListener confirmListener) {
		// E.g. a 1080 x 1920 screen gives 1080 * 4 / 5 = 864 wide and 1920 / 4 = 480 high.
		width = PhoneUtil.getScreenWidth(context) * 4/5;
		height = PhoneUtil.getScreenHeight(context) * 1/4;
		return new TwoLineConfrmDialog(context, width, height, R.layout.dialog_two_line_confirm, buttonStr, topMsg, centerMsg, confirmListener);
	}
	
	public static TwoLineConfrmDialog createDialog(Context context, int width, int height, String buttonStr,String topMsg,String centerMsg, OnConfirmButtonListener confirmListener) {
		return new TwoLineConfrmDialog(context, width, height, R.layout.dialog_two_line_confirm, buttonStr, topMsg, centerMsg, confirmListener);
	}
	
	public TwoLineConfrmDialog(Context context,int width,int height,int layoutId,String buttonStr,String topMsg,String centerMsg, final OnConfirmButtonListener confirmListener){
		super(context);
		show();
		Window window = getWindow();
		window.setContentView(layoutId);
		window.setLayout(width, height);
		
		topMsgContent = (TextView)window.findViewById(R.id.topMsgContent);
		centerMsgContent = (TextView)window.findViewById(R.id.centerMsgContent);
		
		topMsgContent.setText(topMsg);
		// A null centre message leaves centerMsgContent as the layout defines it.
		if (centerMsg != null) {
			centerMsgContent.setVisibility(View.VISIBLE);
			centerMsgContent.setText(centerMsg);
		}
		
		confirmButton = (Button)window.findViewById(R.id.confirmButton);
		confirmButton.setText(buttonStr);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmListener.onConfirm();
				TwoLineConfrmDialog.this.cancel();
			}
		});
	}
	
	public interface OnConfirmButtonListener{
		void onConfirm();
	}


}
