/*
 * Bottom-anchored, full-width dialog with two numeric wheels, rooms 1 to 9 and halls 0 to 5, that
 * reports the chosen counts to one listener on confirm. The constructor creates the dialog window
 * and views. Each show() installs the adapters and positions the wheels from the stored counts.
 * Wheel positions map to counts through the adapters' start values: the room wheel's index is the
 * count minus one, and the hall wheel's index equals the count.
 */
package com.caltetix.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caltetix.listener.HouseTypeConfirmListener;
import com.caltetix.mars.R;
import com.caltetix.views.wheel.WheelView;
import com.caltetix.views.wheel.adapters.NumericWheelAdapter;

/**
 * 户型（室、厅数量）选择对话框
 */
public class RoomHallCountDialog {

	private FrameLayout dialogView;
	private Context context;

	private Button btnCancel;
	private Button btnConfirm;
	private WheelView wvRoomCount;
	private WheelView wvHallCount;
	private TextView title;
	private Dialog dialog;
	private int roomCount;
	private int hallCount;

	/**
	 * A single listener, called once per confirm.
	 */
	private HouseTypeConfirmListener confirmListeners;

	public RoomHallCountDialog(Context context,
			HouseTypeConfirmListener confirmListener, int roomCount,
			int hallCount) {
		super();
		this.context = context;
		confirmListeners = confirmListener;
		this.roomCount = roomCount;
		this.hallCount = hallCount;
		// This overload creates the Dialog itself, so it must run before setContentView below.
		setDialogParams(context);
		initView();

		dialog.setContentView(dialogView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	private void setDialogParams(Context context) {
		dialog = new Dialog(context, R.style.mask_dialog);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
	}

	private void initView() {
		findView();

		wvRoomCount.setVisibleItems(7);
		wvHallCount.setVisibleItems(7);
		title.setText("户型");
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeConfirm();
				// Confirm always notifies and then dismisses; cancel dismisses without notifying.
				dialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 
	 * @Title: findView
	 * @Description: 获取id
	 */
	private void findView() {
		dialogView = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.dialog_house_type, null);
		btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
		btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		wvRoomCount = (WheelView) dialogView.findViewById(R.id.roomCount);
		wvHallCount = (WheelView) dialogView.findViewById(R.id.hallCount);
		title = (TextView) dialogView.findViewById(cn.sharesdk.R.id.title);

	}

	private void noticeConfirm() {
		// Index to count: room index 0 means 1 room and index 2 means 3; hall index equals the
		// hall count.
		int roomCount = wvRoomCount.getCurrentItem()+1;
		int hallCount = wvHallCount.getCurrentItem();
		confirmListeners.onConfirm(roomCount,hallCount);
	}

	public void show() {
		dialog.show();
		// The no-argument overload stretches the already created window to the full display width.
		setDialogParams();
		
		NumericWheelAdapter roomCountAdapter = new NumericWheelAdapter(context,1,9);
		roomCountAdapter.setItemResource(R.layout.item_wheel_view);
		roomCountAdapter.setItemTextResource(R.id.text_view);
		roomCountAdapter.setTextSize(14);
		NumericWheelAdapter hallCountAdapter = new NumericWheelAdapter(context,0,5);
		hallCountAdapter.setItemResource(R.layout.item_wheel_view);
		hallCountAdapter.setItemTextResource(R.id.text_view);
		hallCountAdapter.setTextSize(14);
		
		wvRoomCount.setViewAdapter(roomCountAdapter);
		wvHallCount.setViewAdapter(hallCountAdapter);
		// Out-of-range counts fall back to 2 rooms and 1 hall, e.g. roomCount 0 becomes 2 and
		// selects index 1. The fields are overwritten, so later show() calls use the fallback too.
		if(roomCount < 1||  roomCount > 9){
			roomCount =2;	
		}
		if(hallCount < 0|| hallCount > 5){
			hallCount = 1;
		}
		wvRoomCount.setCurrentItem(roomCount-1,false,false);
		wvHallCount.setCurrentItem(hallCount,false,false);
	}

	/**
	 * 设置Dialog的显示长度
	 */
	private void setDialogParams() {
		Window window = dialog.getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int iWidth = display.getWidth();
		final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = iWidth;
		dialog.getWindow().setAttributes(lp);
	}
}
