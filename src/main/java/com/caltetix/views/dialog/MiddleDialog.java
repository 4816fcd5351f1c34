/*
 * Builds centred confirmation dialogs from one-button or two-button layouts. Each shows a message
 * and runs an optional callback before the dialog is cancelled. The static factories pick the
 * layout and the size, which is four fifths of the screen width by a quarter of its height unless
 * explicit sizes are given. They then call a constructor that shows the dialog at once. The first
 * constructor decides whether to wire a cancel button from the static isOneButton flag, which the
 * factories set just before calling it, so this state is shared by every instance.
 */
package com.caltetix.views.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caltetix.mars.R;
import com.caltetix.marsbase.utils.PhoneUtil;

public class MiddleDialog extends AlertDialog {
	private static final String TAG = "MiddleDialog";
	private TextView cancelButton;

	public interface OnConfirmButtonListener {
		void onConfirm();
	}

	private TextView tvCenterMsg;
	private TextView confirmButton;
	/**
	 * Static and shared. The size-less factories overwrite them on each call, while the sized
	 * factories leave them unchanged because their parameters shadow them.
	 */
	public static int width,height;
	/**
	 * Set by the one-button and two-button factories and read by the first constructor. Calling
	 * that constructor directly uses whatever value the last factory left.
	 */
	public static boolean isOneButton = false;
	
	
	public static MiddleDialog createTwoBtnDialog(Context context,int width,int height,String showMsg,String confirmButtonStr,OnConfirmButtonListener confirmListener)
	{
		isOneButton = false;
		return new MiddleDialog(context, width, height, R.layout.dialog_confirm_two_button, showMsg, confirmButtonStr, confirmListener);
	}
	public static MiddleDialog createTwoBtnDialog(Context context,String showMsg,String confirmButtonStr,OnConfirmButtonListener confirmListener)
	{
		isOneButton = false;
		// For example, a 1080 by 1920 screen gives 864 by 480.
		width = PhoneUtil.getScreenWidth(context)*4/5;
		height=PhoneUtil.getScreenHeight(context)/4;
		return new MiddleDialog(context, width, height, R.layout.dialog_confirm_two_button, showMsg, confirmButtonStr, confirmListener);
	}
	
	public static MiddleDialog createOneBtnDialog(Context context,int width,int height,String showMsg,String confirmButtonStr,OnConfirmButtonListener confirmListener)
	{
		isOneButton = true;
		return new MiddleDialog(context, width, height, R.layout.dialog_confirm_one_button, showMsg, confirmButtonStr, confirmListener);
	}
	
	public static MiddleDialog createOneBtnDialog(Context context,String showMsg,String confirmButtonStr,OnConfirmButtonListener confirmListener)
	{
		isOneButton = true;
		width = PhoneUtil.getScreenWidth(context)*4/5;
		height=PhoneUtil.getScreenHeight(context)/4;
		return new MiddleDialog(context, width, height, R.layout.dialog_confirm_one_button, showMsg, confirmButtonStr, confirmListener);
	}
	
	public MiddleDialog(Context context, int width,int height,int layoutId, String ShowMsg,
			String confirmButtonStr, final OnConfirmButtonListener confirmListener) {
		super(context);
		// The dialog is shown first, so it is already on screen when layoutId is set as its window
		// content and sized. The views below are then looked up in that layout.
		this.show();
		Window window = getWindow();
		window.setContentView(layoutId);
		window.setLayout(width,height);
		tvCenterMsg = (TextView) window.findViewById(R.id.centerMsg);
		tvCenterMsg.setText(ShowMsg);
		confirmButton = (TextView) window.findViewById(R.id.confirmButton);
		confirmButton.setText(confirmButtonStr);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null listener is allowed; the button then only closes the dialog.
				if(confirmListener != null){
					confirmListener.onConfirm();
				}
				cancel();
			}
		});
		// The cancel button is looked up and wired only for the two-button layout.
		if(!isOneButton){
			cancelButton = (TextView) window.findViewById(R.id.cancelButton);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancel();
				}
			});
		}
	}

	/**
	 * Leaves isOneButton untouched. The constructor it calls always uses the two-button layout and
	 * does not read that flag.
	 */
	public static MiddleDialog createTwoBtnDialog(Context context,String showMsg,String confirmButtonStr,OnConfirmButtonListener confirmListener,String cancelButtonStr,OnConfirmButtonListener cancelListener)
	{
		width = PhoneUtil.getScreenWidth(context)*4/5;
		height=PhoneUtil.getScreenHeight(context)/4;
		return new MiddleDialog(context, width, height, showMsg, confirmButtonStr, confirmListener, cancelButtonStr, cancelListener);
	}
	
	public MiddleDialog(Context context, int width,int height, String ShowMsg,
			String confirmButtonStr, final OnConfirmButtonListener confirmListener,String cancelButtonStr,final OnConfirmButtonListener cancelListener) {
		super(context);
		this.show();
		Window window = getWindow();
		window.setContentView(R.layout.dialog_confirm_two_button);
		window.setLayout(width,height);
		tvCenterMsg = (TextView) window.findViewById(R.id.centerMsg);
		tvCenterMsg.setText(ShowMsg);
		confirmButton = (TextView) window.findViewById(R.id.confirmButton);
		confirmButton.setText(confirmButtonStr);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(confirmListener != null){
					confirmListener.onConfirm();
				}
				cancel();
			}
		});
		
		cancelButton = (TextView) window.findViewById(R.id.cancelButton);
		// Unlike the other constructor, this one labels the cancel button and runs cancelListener,
		// when it is not null, before cancelling.
		cancelButton.setText(cancelButtonStr);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(cancelListener != null){
					cancelListener.onConfirm();
				}
				cancel();
			}
		});

	}

}
