/*
 * Shows a bottom-anchored, full-width wheel of payee types and passes the chosen type code to
 * every registered UserTypeConfirmListener when confirm is tapped. show() fills the wheel from
 * PayeeTypeEnum and selects the given code. The list it builds is also the one noticeConfirm()
 * reads, so a wheel index is also an index into that list.
 */
package com.caltetix.view;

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

import com.caltetix.marsbase.enums.PayeeTypeEnum;
import com.caltetix.marsbase.entitys.TextValuePair;
import com.caltetix.listener.UserTypeConfirmListener;
import com.caltetix.views.wheel.WheelView;
import com.caltetix.views.wheel.adapters.ArrayWheelAdapter;
import com.caltetix.wap.android.R;

import java.util.ArrayList;
import java.util.List;

public class UserTypeDialog {

	private Button btnConfirm;
	private WheelView wvUserType;
	
	private Context context;
	private FrameLayout dialogView;
	private List<UserTypeConfirmListener> confirmListeners;
	/**
	 * Pairs of payee description and code, in wheel order, rebuilt by each call to show().
	 */
	private List<TextValuePair<Integer>> userTypeList;
	
	private Dialog dialog = null;

	public UserTypeDialog(Context context){
		userTypeList = new ArrayList<TextValuePair<Integer>>();
		confirmListeners = new ArrayList<UserTypeConfirmListener>();
		
		this.context = context;
		dialog = new Dialog(context, R.style.mask_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM; //设置对话框置底显示
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND; //去背景
		window.setAttributes(wlp);
		
		initView();
		
		dialog.setContentView(dialogView, new FrameLayout.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(true);// 按back键可以取消该Dialog
		dialog.setCanceledOnTouchOutside(true);// 点击外界可以取消该Dialog
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		dialogView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_usertype, null);
		btnConfirm = (Button) dialogView.findViewById(R.id.btnConfirm);
		wvUserType = (WheelView) dialogView.findViewById(R.id.informPayee);
		
		wvUserType.setVisibleItems(7);

		// 添加监听器
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirm always notifies the listeners and then dismisses, with no check for a
				// scroll in progress.
				noticeConfirm();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 通知选中的值
	 */
	private void noticeConfirm(){
		int itemNo = wvUserType.getCurrentItem();
		// The wheel index maps directly into userTypeList, which show() passes to the adapter in
		// the same order.
		int userType = userTypeList.get(itemNo).getValue();
		for (UserTypeConfirmListener item : confirmListeners) {
			item.onConfirm(userType);
		}
	}
	
	/**
	 * 添加到提交时监听器
	 * @param listener
	 */
	public void addConfirmListener(UserTypeConfirmListener listener){
		confirmListeners.add(listener);
	}
	
	public void show(int userType){
		dialog.show();

		// 设置Dialog宽度为全屏
		Window window = dialog.getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		int iWidth = display.getWidth();
		lp.width = iWidth;
		dialog.getWindow().setAttributes(lp);
		
		// The list is cleared first so that repeated show() calls do not append duplicate entries
		// to the wheel.
		userTypeList.clear();
		for (PayeeTypeEnum e : PayeeTypeEnum.values()) {
			TextValuePair<Integer> textValuePair = new TextValuePair<Integer>(e.getDesc(), e.getCode());
			userTypeList.add(textValuePair);
		}
		
		ArrayWheelAdapter<Object> userTypeAdapter = new ArrayWheelAdapter<Object>(context, userTypeList.toArray());
		userTypeAdapter.setItemResource(R.layout.item_wheel_view);
		userTypeAdapter.setItemTextResource(R.id.text_view);
		wvUserType.setViewAdapter(userTypeAdapter);
		
		// A type that is not found selects the first entry.
		int itemNo = 0;
		for(int i = 0; i < userTypeList.size(); i++){
			// getValue() yields an Integer, and comparing it with the int parameter unboxes it, so
			// codes are compared by value.
			if(userTypeList.get(i).getValue() == userType){
				itemNo = i;
				break;
			}
		}
		wvUserType.setCurrentItem(itemNo, false, false);
	}
}
