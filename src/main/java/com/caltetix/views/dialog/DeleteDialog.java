/*
 * Shows a delete confirmation from a fixed layout that fills the window, with a confirm button
 * labelled by the caller and a cancel button.
 */
package com.caltetix.views.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.caltetix.mars.R;

public class DeleteDialog extends AlertDialog {
	private Button confirmButton;
	private Button cancelButton;

	public DeleteDialog(Context context, String confirmButtonStr, final OnConfirmButtonListener onConfirmListener){
		super(context);

		show();
		Window window = getWindow();
		window.setContentView(R.layout.view_delete_contract);
		// Both dimensions match the parent, so the layout covers the whole window.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		confirmButton = (Button) window.findViewById(R.id.confirmButton);
		confirmButton.setText(confirmButtonStr);

		cancelButton = (Button) window.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before the listener runs, and the listener is called
				// without a null check, so callers must pass one.
				cancel();
				onConfirmListener.onConfirm();
			}
		});
	}
	
	public interface OnConfirmButtonListener{
		void onConfirm();
	}
	
}
