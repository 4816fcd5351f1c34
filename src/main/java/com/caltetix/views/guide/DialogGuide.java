/*
 * Full-screen guide overlay in two variants: createGuideOne uses the first guide layout and the
 * pay-rent button, and createGuideTwo uses the second layout and the complete-contract button.
 * Tapping the overlay or the button records through SharedPreferencesUtil that the matching
 * first-entry guide was seen, then cancels the dialog; only the button also calls onConfirm.
 */
package com.caltetix.views.guide;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caltetix.mars.R;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;

public class DialogGuide extends AlertDialog {

    /**
     * Static and written by the factories just before construction, so the constructor picks the
     * right button; the click handlers read it again when tapped and see the value left by the
     * latest factory call.
     */
    public static boolean isGuideOne = false;
    private Button confirmButton;
    private LinearLayout dialogView;
    private Context context;
    private onConfirmListener onConfirmListener;

    public static DialogGuide createGuideOne(Context context, onConfirmListener onConfirmListener) {
        isGuideOne = true;
        return new DialogGuide(context, R.layout.view_guide1, onConfirmListener);
    }

    public static DialogGuide createGuideTwo(Context context, onConfirmListener onConfirmListener) {
        isGuideOne = false;
        return new DialogGuide(context, R.layout.view_guide2, onConfirmListener);
    }

    /**
     * layoutId must contain dialogView and the button id the flag selects, since both get click
     * listeners without a null check.
     */
    protected DialogGuide(Context context, int layoutId, onConfirmListener onConfirmListener) {
        super(context);
        this.context = context;
        this.onConfirmListener = onConfirmListener;
        // Shown before setContentView so the guide layout is not replaced by AlertDialog's own
        // content.
        show();
        Window window = getWindow();
        window.setContentView(layoutId);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        dialogView = (LinearLayout) window.findViewById(R.id.dialogView);

        if(isGuideOne){
            confirmButton = (Button) window.findViewById(R.id.payRentButton);
        }else{
            confirmButton = (Button) window.findViewById(R.id.completeContractButton);
        }

        dialogView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isGuideOne){
                    SharedPreferencesUtil.firstEnterMainActivity();
                }else{
                    SharedPreferencesUtil.firstEnterCreateContract();
                }
                cancel();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(isGuideOne){
                    SharedPreferencesUtil.firstEnterMainActivity();
                }else{
                    SharedPreferencesUtil.firstEnterCreateContract();
                }
                onConfirmListener.onConfirm();
                cancel();
            }
        });
    }

    public interface onConfirmListener {
        void onConfirm();
    }
}
