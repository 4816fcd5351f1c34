/*
 * Builds and immediately shows a confirmation popup in a one-button or two-button layout, with a
 * message and a confirm label from the caller. Static factory methods pick the layout and size,
 * then call a constructor that shows the dialog, swaps in the layout and wires the buttons. The
 * size defaults to four fifths of the screen width and a quarter of its height. The first
 * constructor learns the button count from the shared static isOneButton flag, which the factories
 * set just before calling it. Each button click closes the dialog, after first running the
 * caller's listener when one was given.
 */
package com.caltetix.views.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caltetix.mars.R;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.utils.PhoneUtil;

public class ConfirmDialog extends AlertDialog{

	private static final String TAG = "ConfirmDialog";
	private TextView tvCenterMsg;
	
	private TextView confirmButton;
	private TextView cancelButton;
	
	/**
	 * Holds the last size computed by a screen-based factory; the sized factories and the
	 * constructors use their own parameters instead.
	 */
	public static int width;
	public static int height;
	/**
	 * Written by every factory except the one taking cancel text, and read by the first
	 * constructor; a direct constructor call sees whatever value was set last.
	 */
	public static boolean isOneButton = false;
	

	
	public static ConfirmDialog createTwobtnDialog(Context context, int width, int height, String showMsg, String confirmButtonStr, final OnConfirmButtonListener confirmListener){
		isOneButton = false;
		return new ConfirmDialog(context, width, height, R.layout.dialog_confirm_two_button, showMsg, confirmButtonStr, confirmListener);
	}
	
	public static ConfirmDialog createTwobtnDialog(Context context, String showMsg, String confirmButtonStr, final OnConfirmButtonListener confirmListener){
		isOneButton = false;
		// Multiplication happens before integer division, so a 1080x1920 screen gives 1080*4/5 =
		// 864 wide and 1920/4 = 480 high.
		width = PhoneUtil.getScreenWidth(context) * 4/5;
		height = PhoneUtil.getScreenHeight(context) /4;
		return new ConfirmDialog(context, width, height, R.layout.dialog_confirm_two_button, showMsg, confirmButtonStr, confirmListener);
	}
	
	
	public static ConfirmDialog createOnebtnDialog(Context context, int width, int height, String showMsg, String confirmButtonStr, final OnConfirmButtonListener confirmListener){
		isOneButton = true;
		return new ConfirmDialog(context, width, height, R.layout.dialog_confirm_one_button, showMsg, confirmButtonStr, confirmListener);
	}
	
	public static ConfirmDialog createOnebtnDialog(Context context, String showMsg, String confirmButtonStr, final OnConfirmButtonListener confirmListener){
		isOneButton = true;
		width = PhoneUtil.getScreenWidth(context) * 4/5;
		height = PhoneUtil.getScreenHeight(context) /4;
		return new ConfirmDialog(context, width, height, R.layout.dialog_confirm_one_button, showMsg, confirmButtonStr, confirmListener);
	}
	
	
	public ConfirmDialog(Context context, int width, int height, int layoutId, String ShowMsg, String confirmButtonStr, final OnConfirmButtonListener confirmListener) {
		super(context);

			// show() runs before the content is set, so the layout given next replaces the
			// dialog's default content instead of being overwritten when the dialog is first
			// shown.
			show();
			Window window = getWindow();
			window.setContentView(layoutId);
			window.setLayout(width, height);
			// The layout must contain centerMsg and confirmButton, and also cancelButton when two
			// buttons are wired, or these lookups return null.
			tvCenterMsg = (TextView)window.findViewById(R.id.centerMsg);
			tvCenterMsg.setText(ShowMsg);
			confirmButton = (TextView)window.findViewById(R.id.confirmButton);
			confirmButton.setText(confirmButtonStr);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener runs before the dialog closes; with a null listener the click
					// only closes it.
					if(confirmListener!=null)
					confirmListener.onConfirm();
					cancel();
				}
			});
			// The one-button layout is never searched for a cancel button, so cancelButton stays
			// null in that case.
			if(!isOneButton){
			cancelButton = (TextView)window.findViewById(R.id.cancelButton);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
			}
	}
	
	
	/**
	 * Leaves isOneButton unchanged, because the constructor it calls always wires both buttons and
	 * also sets the cancel label.
	 */
	public static ConfirmDialog createTwobtnDialog(Context context, String showMsg, String confirmButtonStr, final OnConfirmButtonListener confirmListener, String cancelButtonStr, final OnConfirmButtonListener cancelListener){
		ZFBLog.e(TAG, "createTwobtnDialog");
		width = PhoneUtil.getScreenWidth(context) * 4/5;
		height = PhoneUtil.getScreenHeight(context) /4;
		return new ConfirmDialog(context, width, height, showMsg, confirmButtonStr, confirmListener, cancelButtonStr, cancelListener);
	}
	
	
	public ConfirmDialog(Context context, int width, int height, String ShowMsg, String confirmButtonStr, final OnConfirmButtonListener confirmListener, String cancelButtonStr, final OnConfirmButtonListener cancelListener) {
		super(context);
		
			show();
			Window window = getWindow();
			window.setContentView(R.layout.dialog_confirm_two_button);
			window.setLayout(width, height);
			tvCenterMsg = (TextView)window.findViewById(R.id.centerMsg);
			tvCenterMsg.setText(ShowMsg);
			confirmButton = (TextView)window.findViewById(R.id.confirmButton);
			confirmButton.setText(confirmButtonStr);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(confirmListener!=null)
					confirmListener.onConfirm();
					cancel();
				}
			});
			
			cancelButton = (TextView)window.findViewById(R.id.cancelButton);
			cancelButton.setText(cancelButtonStr);
			cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel listener reuses the confirm interface; it runs before closing and is
				// skipped when null.
				if(cancelListener!=null)
				cancelListener.onConfirm();
				cancel();
			}
			});
	}
	public interface OnConfirmButtonListener{
		void onConfirm();
	}
	
	
	
}
