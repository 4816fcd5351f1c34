/*
 * Shows a bottom-anchored dialog with one wheel picker over a list of text/value pairs and reports
 * the chosen item's integer value to a DialogConfirmListener. The constructor creates the window,
 * inflates the layout and wires the buttons. The wheel gets its items only in show(), which builds
 * an adapter from dataList and preselects the item whose value equals postion. Confirm reads the
 * wheel's index, looks up that index in dataList, notifies the listener and then dismisses;
 * cancel, back or an outside tap just dismiss.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caltetix.listener.DialogConfirmListener;
import com.caltetix.mars.R;
import com.caltetix.marsbase.entitys.TextValuePair;
import com.caltetix.views.wheel.WheelView;
import com.caltetix.views.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class OneWheelViewDialog {
	
	private Context context;
	private Button btnConfirm, btnCancel;
	private FrameLayout dialogView;
	private DialogConfirmListener confirmListener;
	private WheelView wvPayeeType;
	private String title;
	private TextView tvTitle;
	private Dialog dialog;
	/**
	 * Replaced by the constructor argument; wheel item indexes match positions in this list
	 * because show() builds the adapter from dataList.toArray().
	 */
	private List<TextValuePair<Integer>> dataList=new ArrayList<TextValuePair<Integer>>();
	/**
	 * A value to match against item values, not a wheel index; getItemNoFrom turns it into an
	 * index.
	 */
	private int postion;
	

	public OneWheelViewDialog(Context context, DialogConfirmListener confirmListener,
			List<TextValuePair<Integer>> dataList,String title,int postion) {
		this.context = context;
		this.confirmListener = confirmListener;
		this.title=title;
		this.postion=postion;
		this.dataList=dataList;
		// Both the dialog and the inflated dialogView must exist before setContentView below, so
		// these two calls come first.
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
		wlp.gravity = Gravity.BOTTOM;
		// ANDing with the complement clears only the dim-behind bit and keeps every other window
		// flag as it was.
		wlp.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setAttributes(wlp);
	}

	private void initView() {
		findView();
		tvTitle.setText(title);
		wvPayeeType.setVisibleItems(7);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is notified before dismiss, while the wheel still holds the
				// selection.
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
		dialogView = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.dialog_one_wheel_view, null);
		btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
		btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		wvPayeeType = (WheelView) dialogView.findViewById(R.id.wv);
		tvTitle=(TextView) dialogView.findViewById(cn.sharesdk.R.id.title);
	}

	private void noticeConfirm() {
		int itemNo = wvPayeeType.getCurrentItem();
		// Unboxes the Integer value of the selected pair; the index is valid only once show() has
		// set an adapter built from this same list.
		int type = dataList.get(itemNo).getValue();
		confirmListener.onConfirm(type);
	}

	public void show() {
		dialog.show();
		// The width is set after show(), on the window attributes of the dialog that is now
		// showing.
		setDialogWidth();
		// A new adapter is built on every show(), so changes to dataList's contents appear the
		// next time the dialog opens.
		ArrayWheelAdapter<Object> adapter = new ArrayWheelAdapter<Object>(this.context, dataList.toArray());
		adapter.setItemResource(R.layout.item_wheel_view);
		adapter.setItemTextResource(R.id.text_view);
		wvPayeeType.setViewAdapter(adapter);
		// Example: values [10, 20, 30] with postion 20 give index 1; postion 99 matches nothing
		// and gives index 0.
		int itemNo = getItemNoFrom(this.postion);
		wvPayeeType.setCurrentItem(itemNo,false, false);
	}
	
	/**
	 * Linear scan where the first match wins for duplicate values; an empty list or no match
	 * returns 0.
	 */
	private int getItemNoFrom(int value) {
		int itemNo = 0;
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).getValue()==value) {
				itemNo = i;
				break;
			}
		}

		return itemNo;
	}
	
	/**
	 * 设置Dialog宽度
	 */
	private void setDialogWidth(){
		Window window = dialog.getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int iWidth = display.getWidth();
        // Uses the full display width in pixels, so the bottom dialog spans the screen.
        lp.width = iWidth;
        dialog.getWindow().setAttributes(lp);
	}
}
