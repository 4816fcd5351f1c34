/*
 * Shows, as soon as it is constructed, a dialog with a custom layout that displays the given
 * integel value as text.
 */
package com.caltetix.views.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.caltetix.mars.R;

/**
 * @ClassName: SignInDialog
 * @Description: 签到对话框
 * 
 */
public class SignInDialog extends AlertDialog {

	private TextView integelContent;
	private TextView plusTextView;
	private int integel;

	public SignInDialog(Context context,int integel) {
		super(context);
		 this.integel = integel;
		 initView();
	}
	
	private void initView(){
        // AlertDialog installs its own layout on first show, so the custom layout is set
        // afterwards.
        show();  
        Window window = this.getWindow();  
        window.setContentView(R.layout.dialog_sign);
        plusTextView = (TextView)window.findViewById(R.id.plus);
        integelContent = (TextView) window.findViewById(R.id.integelContent);
        // Concatenating with an empty string sends a String, so setText does not treat the int as
        // a resource ID.
        integelContent.setText(""+integel);
	}

}
