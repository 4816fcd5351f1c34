/*
 * Bottom-anchored dialog that fills the screen width and 3/11 of the screen height, built on the
 * add-material layout; its add button calls the listener's OnConfirmButtonListener and then
 * dismisses the dialog.
 */
package com.caltetix.views.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import com.caltetix.mars.R;
import com.caltetix.marsbase.utils.PhoneUtil;

public class TransactionDetailDialog extends AlertDialog{

	private Button addButton;
	private Context context;
	public int height;
	private TransactionDetailDialogListener transactionDetailDialogListener;

	public TransactionDetailDialog( Context context , TransactionDetailDialogListener transactionDetailDialogListener) {
		super(context);
		// show() runs before initView because AlertDialog installs its own content on first show
		// and would replace a layout set earlier.
		show();
		this.context = context;
		this.transactionDetailDialogListener = transactionDetailDialogListener;
		// Integer math, e.g. a 1920-pixel screen gives 1920 * 3 / 11 = 523.
		height = PhoneUtil.getScreenHeight( context ) * 3 / 11;
		initView();
	}

	private void initView() {
		Window window = getWindow();
		window.setContentView(R.layout.dialog_add_material);
		window.setLayout(LayoutParams.MATCH_PARENT, height);
		window.setGravity(Gravity.BOTTOM);

		addButton = (Button)window.findViewById(R.id.addButton);
		
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				transactionDetailDialogListener.OnConfirmButtonListener();
				dismiss();
			}
		});
	}
	
	public interface TransactionDetailDialogListener{
		public void OnConfirmButtonListener();
	}
}
