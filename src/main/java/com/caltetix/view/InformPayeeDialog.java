/*
 * Offers a single wheel with two text options in a dialog anchored to the bottom of the screen,
 * and passes the selected index, 0 or 1, to each registered listener when confirm is pressed.
 * Construction prepares the window and inflates the layout. Each call to show widens the dialog to
 * the display width, attaches the options and preselects the given index. Listeners are called in
 * the order they were added, and then the dialog is dismissed.
 */
package com.caltetix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;

import com.caltetix.listener.InformPayeeConfirmListener;
import com.caltetix.views.wheel.WheelView;
import com.caltetix.views.wheel.adapters.ArrayWheelAdapter;
import com.caltetix.wap.android.R;

import java.util.ArrayList;
import java.util.List;

public class InformPayeeDialog {
	private Context context;
	private FrameLayout dialogView;
	private List<InformPayeeConfirmListener> confirmListeners = new ArrayList<InformPayeeConfirmListener>();
	private Dialog dialog;
	private Button btnConfirm;
	private WheelView isInformPayee;

	public InformPayeeDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.mask_dialog);
		Window window = dialog.getWindow();
		LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		// Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
		wlp.flags &= (~LayoutParams.FLAG_DIM_BEHIND);
		window.setAttributes(wlp);
		initView();
		dialog.setContentView(dialogView, new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	private void initView() {
		dialogView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_inform_payee, null);
		btnConfirm = (Button) dialogView.findViewById(R.id.btnConfirm);
		isInformPayee = (WheelView) dialogView.findViewById(R.id.informPayee);
		isInformPayee.setVisibleItems(7);
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Listeners run before dismiss, so they see the wheel position at the moment of
				// confirmation.
				noticeConfirm();
				dialog.dismiss();
			}
		});
	}

	private void noticeConfirm() {
		// The raw wheel index is reported without conversion: 0 stands for the first string in the
		// options array built in show, and 1 for the second.
		int isInformPayee = this.isInformPayee.getCurrentItem();
		for (InformPayeeConfirmListener item : confirmListeners) {
			item.onConfirm(isInformPayee);
		}
	}

	public void addConfirmListener(InformPayeeConfirmListener listener) {
		this.confirmListeners.add(listener);
	}

	/**
	 * The argument is the index to preselect and is handed to the wheel unchanged.
	 */
	public void show(int isInformPayee) {
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		int iWidth = display.getWidth();
		// The window width is set only after show, matching the display width, so the
		// bottom-anchored dialog spans the screen.
		lp.width = iWidth;
		dialog.getWindow().setAttributes(lp);

		// The adapter is recreated on each show call, and the order of this array fixes which
		// index each option reports.
		ArrayWheelAdapter<Object> isInformPayeeAdapter = new ArrayWheelAdapter<Object>(context, new String[] { "不通知房东", "短信通知房东" });
		isInformPayeeAdapter.setItemResource(R.layout.item_wheel_view);
		isInformPayeeAdapter.setItemTextResource(R.id.text_view);
		this.isInformPayee.setViewAdapter(isInformPayeeAdapter);
		this.isInformPayee.setCurrentItem(isInformPayee, false, false);
	}
}
