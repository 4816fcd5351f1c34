/*
 * Shows a centred dialog that lists phone number strings; tapping a row stores that number, passes
 * it to every registered PhoneConfirmListener and dismisses. The constructor creates the window,
 * inflates the layout at 7/10 of the given screenWidth and wires the row click handler. show()
 * must be called to attach the list adapter, and it sets the window width to 4/5 of the display
 * width. The one-argument setDialogParams builds the dialog, and the no-argument overload only
 * resizes it.
 */
package com.caltetix.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.caltetix.listener.PhoneConfirmListener;
import com.caltetix.mars.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumsDialog {

    private Context context;
    private LinearLayout dialogView;
    /**
     * Holds the last tapped number; the click handler sets it right before noticeConfirm reads it.
     */
    private String phoneNUm;
    /**
     * The constructor adds exactly one listener; noticeConfirm calls them in insertion order.
     */
    private List<PhoneConfirmListener> confirmListeners = new ArrayList<PhoneConfirmListener>();
    private ListView phoneListView;
    private Dialog dialog;
    private int screenWidth;
    /**
     * Replaced by phonesList; the adapter in show() wraps this same list, so clicked row positions
     * index straight into it.
     */
    private List<String> list=new ArrayList<String>();


    public PhoneNumsDialog(Context context, List<String> phonesList, PhoneConfirmListener confirmListener, int screenWidth) {
        list=phonesList;
        this.context = context;
        this.screenWidth = screenWidth;
        this.confirmListeners.add(confirmListener);
        setDialogParams(context);
        initView();

        dialog.setContentView(dialogView,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    private void setDialogParams(Context context) {
        dialog = new Dialog(context, R.style.mask_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(wlp);
    }

    private void initView() {
        findView();

        phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the adapter built over list, so list.get(position) is
                // the tapped row's text.
                phoneNUm = list.get(position);
                noticeConfirm();
                dialog.dismiss();
            }
        });
    }

    private void findView() {
        dialogView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.dialog_phone_nums, null);

        phoneListView = (ListView) dialogView.findViewById(R.id.phoneNumListView);

        // Integer arithmetic: a screenWidth of 1080 gives 7560 / 10 = 756 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                screenWidth * 7 / 10, LayoutParams.WRAP_CONTENT);
        dialogView.setLayoutParams(params);
    }

    private void noticeConfirm() {
        for (PhoneConfirmListener item : confirmListeners) {
            item.onConfirm(phoneNUm);
        }
    }

    public void show() {
        dialog.show();
        // Calls the no-argument overload, which only changes the width, and runs after
        // dialog.show().
        setDialogParams();

        // A new adapter is built on every show(), using R.layout.item_text for each row.
        ArrayAdapter adapter = new ArrayAdapter<String>(context, R.layout.item_text, list);
        phoneListView.setAdapter(adapter);
    }

    /**
     * 设置Dialog宽度
     */
    private void setDialogParams() {
        Window window = dialog.getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Example: a display 1080 pixels wide gives 1080 * 4 / 5 = 864.
        int iWidth = display.getWidth() * 4 / 5;//dialog宽度为屏幕宽度4/5
        lp.width = iWidth;
        dialog.getWindow().setAttributes(lp);
    }
}
