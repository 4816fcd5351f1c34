/*
 * Bottom dialog that lets the user pick a billing cycle and shows the begin-end date range of the
 * chosen cycle. Each map in beginEndDateList supplies a billingCycleNum label for the wheel and a
 * beginEndDate string for the text view and for the confirm callback. show builds the wheel items,
 * preselects the entry whose beginEndDate equals currentBeginEndDateString and fills the date
 * text. After that, scrolling the cycle wheel keeps the text in step through updateDate. A second
 * wheel gets one blank item per entry.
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

import com.caltetix.listener.BillingCycleConfirmListener;
import com.caltetix.mars.R;
import com.caltetix.views.wheel.OnWheelChangedListener;
import com.caltetix.views.wheel.WheelView;
import com.caltetix.views.wheel.adapters.PairTextItem;
import com.caltetix.views.wheel.adapters.PairTextWheelAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingCycleDialog {
    private Dialog dialog;
    private FrameLayout dialogView;
    private Context context;

    private String title;
    /**
     * Wheel position i corresponds to entry i; entries are read only by the keys billingCycleNum
     * and beginEndDate.
     */
    private List<Map<String, String>> beginEndDateList;
    /**
     * Compared with equals inside show, so it must not be null when show runs.
     */
    private String currentBeginEndDateString;
    private BillingCycleConfirmListener confirmListener;

    private TextView tvTitle;
    private TextView dateContent;
    private Button btnConfirm;
    private Button btnCancel;
    private WheelView wvRentDate;
    private WheelView wvBillingCycle;
    private boolean isScrolling = false;
    /**
     * Index of the entry that matches currentBeginEndDateString; if nothing matches, it stays 0 or
     * keeps its value from an earlier show.
     */
    private int currentItem;

    public BillingCycleDialog(Context context,
                              String title,
                              List<Map<String,String>> beginEndDateList,
                              String currentBeginEndDateString,
                              BillingCycleConfirmListener confirmListener) {
        this.context = context;
        this.title=title;
        this.beginEndDateList = beginEndDateList;
        this.currentBeginEndDateString = currentBeginEndDateString;
        this.confirmListener = confirmListener;
        dialog = new Dialog(context, R.style.mask_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;           //设置对话框的位置
        // Plain assignment replaces all window flags with FLAG_DIM_BEHIND alone.
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;   //背景变暗
        window.setAttributes(wlp);                 //设置生效
        initView();
        dialog.setContentView(dialogView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }



    private void initView() {
        dialogView = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.dialog_billing_cycle, null);
        btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
        wvRentDate = (WheelView) dialogView.findViewById(R.id.date);
        wvBillingCycle = (WheelView) dialogView.findViewById(R.id.billingCycle);
        tvTitle = (TextView) dialogView.findViewById(cn.sharesdk.R.id.title);
        dateContent=(TextView)dialogView.findViewById(R.id.dateContent);

        wvRentDate.setVisibleItems(7);
        wvBillingCycle.setVisibleItems(7);

        tvTitle.setText(title);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, confirm does nothing and the dialog stays open.
                if(confirmListener!=null){
                    // Passes the date-range string of the entry at the cycle wheel's current
                    // position.
                    confirmListener.onConfirm(beginEndDateList.get(wvBillingCycle.getCurrentItem()).get("beginEndDate"));
                    dialog.dismiss();
                }
            }
        });

        // 添加changedListener
        OnWheelChangedListener wheelChangedListener=new OnWheelChangedListener() {
            // Marks that the wheel is moving whenever the position passes between two different
            // values.
            public void onChanging(WheelView wheel, int oldValue, int newValue) {
                if (oldValue != newValue) {
                    isScrolling = true;
                }
            }
            // Equal old and new positions clear the scrolling mark, while a real change refreshes
            // the date text.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(oldValue == newValue){
                    isScrolling = false;
                    return;
                }else{
                    updateDate();
                }
            }
        };


        // Registered on the cycle wheel only, so moving the date wheel never changes the text.
        wvBillingCycle.addChangingListener(wheelChangedListener);
    }

    /**
     * Reads the cycle wheel's current position, so show must have installed the adapter and
     * selection first.
     */
    private void updateDate(){
        dateContent.setText(beginEndDateList.get(wvBillingCycle.getCurrentItem()).get("beginEndDate"));
    }


    public void show() {
        dialog.show();
        // The width is stretched to the display's pixel width after the dialog is shown.
        Window window = dialog.getWindow();
        WindowManager wm = window.getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int iWidth = d.getWidth();
        lp.width = iWidth;
        dialog.getWindow().setAttributes(lp);
        List<PairTextItem> rentDateList = new ArrayList<PairTextItem>();
        List<PairTextItem> cycleNumList = new ArrayList<PairTextItem>();
        // One pass builds both item lists and finds the current entry; if several entries match,
        // the last one is selected.
        for (int i=0;i<beginEndDateList.size();i++){
            rentDateList.add(new PairTextItem("", "", ""));
            cycleNumList.add(new PairTextItem(beginEndDateList.get(i).get("billingCycleNum"), "", beginEndDateList.get(i).get("billingCycleNum")));
            //正在使用的租期
            if(currentBeginEndDateString.equals(beginEndDateList.get(i).get("beginEndDate"))){
                currentItem=i;
            }
        }
        // 修改字大小
        PairTextWheelAdapter dateAdapter = new PairTextWheelAdapter(context, rentDateList);
        dateAdapter.setRightTextSize(14);
        dateAdapter.setLeftTextSize(14);
        PairTextWheelAdapter cycleNumWheelAdapter = new PairTextWheelAdapter(context, cycleNumList);
        cycleNumWheelAdapter.setRightTextSize(14);
        cycleNumWheelAdapter.setLeftTextSize(14);
        wvBillingCycle.setViewAdapter(cycleNumWheelAdapter);
        // The selection is set after the adapter so the index is valid for the new items.
        wvBillingCycle.setCurrentItem(currentItem, false, false);
        wvRentDate.setViewAdapter(dateAdapter);

        // Fills the text for the preselected entry, because otherwise the text only changes
        // through wheel changes.
        updateDate();
    }

}
