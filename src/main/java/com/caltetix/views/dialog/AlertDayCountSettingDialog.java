/*
 * Bottom-anchored dialog for choosing a reminder day count from a wheel numbered 1 to 15, placed
 * between two wheels of blank items. The constructor builds the dialog window and inflates and
 * wires the views, while show displays it, widens it to the display width and only then installs
 * adapters and the initial selection, so the wheels are refilled on every show. Confirm passes the
 * selected wheel position to the listener and dismisses; cancel, back and touches outside only
 * dismiss.
 */
package com.caltetix.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caltetix.listener.AlertDayCountSettingConfirmListener;
import com.caltetix.mars.R;
import com.caltetix.views.wheel.WheelView;
import com.caltetix.views.wheel.adapters.NumericWheelAdapter;
import com.caltetix.views.wheel.adapters.PairTextItem;
import com.caltetix.views.wheel.adapters.PairTextWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlertDayCountSettingDialog {

    private Dialog dialog;
    private AlertDayCountSettingConfirmListener confirmListeners;
    private FrameLayout dialogView;
    private TextView title;
    private Button btnConfirm;
    private Button btnCancel;
    private Context context;
    private WheelView wvDayCount;
    /**
     * Used as a zero-based wheel position, so 0 selects the row for 1 and 14 selects the row for
     * 15.
     */
    private int dayCount; // 初始选中的天数位置

    /**
     * Side wheels that share one adapter of 15 items built from empty strings.
     */
    private WheelView firstWv;
    private WheelView thirdWv;


    public AlertDayCountSettingDialog(Context context,
                                      AlertDayCountSettingConfirmListener confirmListeners, int dayCount) {
        this.context = context;
        this.confirmListeners = confirmListeners;
        this.dayCount = dayCount;
        setDialogParams(context);
        initView();
        dialog.setContentView(dialogView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }


    /**
     * Creates the dialog with the mask_dialog style, anchors it to the bottom and removes only the
     * dim flag, keeping any other flags the style set.
     */
    private void setDialogParams(Context context) {
        dialog = new Dialog(context, R.style.mask_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;           //设置对话框的位置
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;   //这句使背景不会变黑暗
        window.setAttributes(wlp);                 //设置生效
    }

    private void initView() {
        findView();

        title.setText("提醒时间");
        wvDayCount.setVisibleItems(7);
        thirdWv.setVisibleItems(7);
        firstWv.setVisibleItems(7);

        // The selection is read before dismissing, so the listener sees the wheel as it was at
        // click time.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeConfirm();
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void findView() {
        dialogView = (FrameLayout) LayoutInflater
                .from(context).inflate(
                        R.layout.dialog_alert_days_setting, null);

        btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
        btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        wvDayCount = (WheelView) dialogView.findViewById(R.id.dayCountWv);
        firstWv = (WheelView) dialogView.findViewById(R.id.firstWv);
        thirdWv = (WheelView) dialogView.findViewById(R.id.thirdWv);
        title = (TextView) dialogView.findViewById(cn.sharesdk.R.id.title);
    }

    private void noticeConfirm() {
        // This is a position, not the displayed number: with the 1-to-15 adapter, position 0 is
        // the row for 1, so the listener gets 0 to 14.
        int dayCount = wvDayCount.getCurrentItem();
        confirmListeners.onConfirm(dayCount);
    }

    public void show() {
        dialog.show();
        // Width is set after show so that it applies to the window being displayed.
        setDialogParams();

        //初始化天数选择项
        NumericWheelAdapter dayCountAdapter = new NumericWheelAdapter(context, 1, 15);
        // Each row is inflated from item_wheel_view, with its number placed in text_view.
        dayCountAdapter.setItemResource(R.layout.item_wheel_view);
        dayCountAdapter.setItemTextResource(R.id.text_view);

        List<PairTextItem> items = new ArrayList<PairTextItem>();
        for (int i = 0; i < 15; i++) {
            items.add(new PairTextItem("", "", ""));
        }
        // A single adapter instance is shared by both side wheels.
        PairTextWheelAdapter rule = new PairTextWheelAdapter(context, items);
        rule.setLeftTextSize(14);
        rule.setRightTextSize(14);

        wvDayCount.setViewAdapter(dayCountAdapter);
        firstWv.setViewAdapter(rule);
        thirdWv.setViewAdapter(rule);


        // Applied after the adapter is set, so the stored position refers to the new 1-to-15
        // items.
        wvDayCount.setCurrentItem(dayCount, false, false);
    }

    /**
     * Overload separate from setDialogParams(Context): it only copies the default display's pixel
     * width into the window's layout width.
     */
    private void setDialogParams() {
        Window window = dialog.getWindow();
        WindowManager wm = window.getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int iWidth = d.getWidth();
        lp.width = iWidth;
        dialog.getWindow().setAttributes(lp);
    }

}
