/*
 * Lets the user pick a room count from 1 to 9 and a hall count from 0 to 5 on two wheels in a
 * dialog anchored to the bottom of the screen, and hands the chosen pair to every registered
 * listener when confirm is pressed. The constructor builds the window and inflates the layout
 * once. Each call to show stretches the dialog to the display width, attaches new adapters and
 * preselects values. Listeners collect in a list and are called in the order they were added, just
 * before the dialog closes.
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

import com.caltetix.listener.HouseTypeConfirmListener;
import com.caltetix.views.wheel.WheelView;
import com.caltetix.views.wheel.adapters.NumericWheelAdapter;
import com.caltetix.wap.android.R;

import java.util.ArrayList;
import java.util.List;

public class HouseTypeDialog {
	private Context context;
	private FrameLayout dialogView;
	private List<HouseTypeConfirmListener> confirmListeners = new ArrayList<HouseTypeConfirmListener>();
	private Dialog dialog;
	private Button btnConfirm;
	private WheelView wvRoomCount;
	private WheelView wvHallCount;

	public HouseTypeDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.mask_dialog);
		Window window = dialog.getWindow();
		LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.BOTTOM;
		// Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog from being darkened.
		wlp.flags &= (~LayoutParams.FLAG_DIM_BEHIND);
		window.setAttributes(wlp);
		initView();
		dialog.setContentView(dialogView, new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	private void initView() {
		dialogView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_housetype, null);
		btnConfirm = (Button) dialogView.findViewById(R.id.btnConfirm);
		wvRoomCount = (WheelView) dialogView.findViewById(R.id.roomCount);
		wvHallCount = (WheelView) dialogView.findViewById(R.id.hallCount);
		wvRoomCount.setVisibleItems(7);
		wvHallCount.setVisibleItems(7);
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Listeners are notified before dismiss, so they receive the wheel positions as
				// they were when the user pressed confirm.
				noticeConfirm();
				dialog.dismiss();
			}
		});
	}

	private void noticeConfirm() {
		// The room adapter starts at 1, so wheel index 0 means one room and index 2 means three;
		// the hall adapter starts at 0, so its index already equals the count.
		int roomCount = wvRoomCount.getCurrentItem() + 1;
		int hallCount = wvHallCount.getCurrentItem();
		for (HouseTypeConfirmListener item : confirmListeners) {
			item.onConfirm(roomCount, hallCount);
		}
	}

	public void addConfirmListener(HouseTypeConfirmListener listener) {
		this.confirmListeners.add(listener);
	}

	public void show(int roomCount, int hallCount) {
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		int iWidth = display.getWidth();
		// The window is widened to the full display width after it is shown, while the bottom
		// gravity set in the constructor keeps it at the screen edge.
		lp.width = iWidth;
		dialog.getWindow().setAttributes(lp);

		// Both adapters are rebuilt on every show call, each inflating its items from the shared
		// wheel item layout.
		NumericWheelAdapter roomCountAdapter = new NumericWheelAdapter(context, 1, 9);
		roomCountAdapter.setItemResource(R.layout.item_wheel_view);
		roomCountAdapter.setItemTextResource(R.id.text_view);

		NumericWheelAdapter hallCountAdapter = new NumericWheelAdapter(context, 0, 5);
		hallCountAdapter.setItemResource(R.layout.item_wheel_view);
		hallCountAdapter.setItemTextResource(R.id.text_view);
		wvRoomCount.setViewAdapter(roomCountAdapter);
		wvHallCount.setViewAdapter(hallCountAdapter);
		// Values outside the wheel ranges fall back to two rooms and one hall; for example, a
		// roomCount of 12 becomes 2 and selects index 1.
		roomCount = (roomCount < 1 || roomCount > 9) ? 2 : roomCount;
		hallCount = (hallCount < 0 || hallCount > 5) ? 1 : hallCount;
		// Subtracting 1 undoes the room adapter's offset, the inverse of the +1 in noticeConfirm.
		wvRoomCount.setCurrentItem(roomCount - 1, false, false);
		wvHallCount.setCurrentItem(hallCount, false, false);
	}
}
