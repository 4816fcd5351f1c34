/*
 * Full-screen confirm dialog built on AlertDialog, with an optional title, a confirm button with
 * caller-supplied text and a cancel button. The constructor shows the dialog itself and then
 * replaces the window content with view_delete_contract, so creating an instance is enough to
 * display it. Both buttons close the dialog with cancel, and only confirm then calls the listener.
 */
package com.caltetix.views.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.caltetix.mars.R;

public class BottomDialog extends AlertDialog {
    private Button cancelButton;
    private Button confirmButton;
    private TextView titleContent;

    public BottomDialog(Context context, String title, String confirmButtonStr, final OnConfirmButtonListener onConfirmListener) {
        super(context);
        // Showing first lets AlertDialog finish its own content setup, which the setContentView
        // below then replaces.
        show();
        Window window = getWindow();
        window.setContentView(R.layout.view_delete_contract);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        titleContent = (TextView) window.findViewById(R.id.titleContent);
        confirmButton = (Button) window.findViewById(R.id.confirmButton);
        cancelButton = (Button) window.findViewById(R.id.cancelButton);
        // A null title leaves the title view with the visibility set in the layout.
        if(title != null) {
            titleContent.setVisibility(View.VISIBLE);
            titleContent.setText(title);
        }
        confirmButton.setText(confirmButtonStr);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the callback, so the listener runs after the
                // dialog has begun closing.
                cancel();
                onConfirmListener.onConfirm();
            }
        });
    }

    public interface OnConfirmButtonListener{
        void onConfirm();
    }
}
