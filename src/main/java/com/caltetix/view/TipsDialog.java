/*
 * Shows a message dialog as soon as it is constructed, using the caller's layout. That layout must
 * contain textViewMobile and buttonPositive, plus textViewMessage whenever a second text is given.
 */
package com.caltetix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.wap.android.R;

public class TipsDialog extends AlertDialog{

	private Button btnOk;

	public TipsDialog(Context context, int layoutId, String showText) {
		this(context, layoutId, showText, null);
	}
	
	public TipsDialog(Context context, int layoutId, String showText1, String showText2) {
		super(context);
		this.show();
		Window w = this.getWindow();
		w.setContentView(layoutId);

		TextView tvMobile = (TextView) w.findViewById(R.id.textViewMobile);
		tvMobile.setText(showText1);
		
		btnOk = (Button) w.findViewById(R.id.buttonPositive);
		// A second text that is null or whitespace leaves the message view as the layout defines
		// it.
		if(!StringUtil.isNullOrWhiteSpace(showText2)){
			TextView tvMessage = (TextView) w.findViewById(R.id.textViewMessage);
			tvMessage.setVisibility(View.VISIBLE);
			tvMessage.setText(showText2);
		}
	}

	/**
	 * The OK button gets a handler only through this method. It runs the given listener when one
	 * is present and then cancels the dialog.
	 */
	public void setOnOkClick(final View.OnClickListener lstn) {
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lstn != null) {
					lstn.onClick(v);
				}
				TipsDialog.this.cancel();
			}
		});
	}
}
