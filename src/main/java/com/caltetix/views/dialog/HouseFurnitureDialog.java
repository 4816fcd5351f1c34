/*
 * Shows a bottom-anchored dialog listing every HouseFurnitureEnum entry, pre-checks the ones named
 * in an incoming text, and on confirm hands the checked entries back to the listener as one text.
 * The constructor builds the window and wires the buttons. The list, its adapter and the
 * pre-selection are created only in show(), so show() must run before the confirm button can work.
 * Entries come in and go out as descriptions joined by the separator character, while the adapter
 * works with positions and codes.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltetix.adapters.FurnitureAdapter;
import com.caltetix.listener.FurnitureDialogConfirmListener;
import com.caltetix.mars.R;
import com.caltetix.marsbase.entitys.TextValuePair;
import com.caltetix.marsbase.enums.HouseFurnitureEnum;
import com.caltetix.marsbase.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HouseFurnitureDialog {
	private Context context;
	private Dialog dialog;
	private ListView listView;
	private LinearLayout dialogView;
	private Button btnConfirm;
	private Button btnCancel;
	private TextView tvTitle;
	private FurnitureAdapter<Object> adapter;
	private FurnitureDialogConfirmListener confirmListeners;
	private String furnitures;
	/**
	 * Positions checked in the adapter. They are refreshed from the adapter on each confirm and
	 * used as indices into furnitureList.
	 */
	private ArrayList<Integer> datas = new ArrayList<Integer>();
	/**
	 * Description/code pairs, one per enum constant in declaration order, filled by show().
	 * Position i here matches row i in the adapter.
	 */
	private List<TextValuePair<Integer>> furnitureList = new ArrayList<TextValuePair<Integer>>();
	private String title;
	/**
	 * Codes of the entries named in the incoming furnitures text. getChoosedFurnituresFrom
	 * collects them and show() hands them to the adapter as the initial selection.
	 */
	ArrayList<Integer> choosedfurnitures = new ArrayList<Integer>();

	public HouseFurnitureDialog(Context context, String title,
			FurnitureDialogConfirmListener confirmListeners, String furnitures) {
		this.confirmListeners = confirmListeners;
		this.context = context;
		this.furnitures = furnitures;
		this.title = title;
		setDialogParams(context);
		initView();
		dialog.setContentView(dialogView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	private void setDialogParams(Context context) {
		dialog = new Dialog(context, R.style.mask_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		// Clears only the dim-behind bit and keeps the other window flags, so the content behind
		// the sheet is not darkened.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);

	}

	private void initView() {
		dialogView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.dialog_house_furniture, null);
		btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
		btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		// The title view id comes from the cn.sharesdk R class, not from the app's own R.
		tvTitle = (TextView) dialogView.findViewById(cn.sharesdk.R.id.title);
		listView = (ListView) dialogView.findViewById(R.id.lv_furniture);
		tvTitle.setText(title);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is told before dismiss, so it receives the text while the dialog is
				// still showing.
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

	private void noticeConfirm() {
		datas.clear();
		datas = adapter.getPositions();
		String furnitures = getFurnituresFrom(furnitureList);
		confirmListeners.onConfirm(furnitures);
	}

	private String getFurnituresFrom(
			List<TextValuePair<Integer>> furnitureList) {
		String furnitures = "";
		// Each checked position adds its description plus a separator, so the result ends with a
		// trailing separator. Checked rows 0 and 2 give desc0、desc2、, and no checked rows give an
		// empty string.
		for (Integer position : datas) {
			furnitures += furnitureList.get(position).getText() + "、";
		}
		return furnitures;
	}

	public void show() {
		dialog.show();
		// The width is set after show(), once the window is attached to a display.
		setDialogWidth();
		for (HouseFurnitureEnum e : HouseFurnitureEnum.values()) {
			TextValuePair<Integer> textValuePair = new TextValuePair<Integer>(
					e.getDesc(), e.getCode());
			furnitureList.add(textValuePair);
		}
		adapter = new FurnitureAdapter<Object>(context, furnitureList.toArray());
		listView.setAdapter(adapter);
		getChoosedFurnituresFrom(furnitures);
		// The codes collected below, possibly none, become the adapter's initial selection.
		if (choosedfurnitures != null)
			adapter.setChoosedPositions(choosedfurnitures);
	}

	private void getChoosedFurnituresFrom(String furnitures) {
		if (furnitures == null || StringUtil.isNullOrWhiteSpace(furnitures))
			return;
		// Splitting on the separator matches the format that getFurnituresFrom produces. The
		// trailing separator leaves no empty last token, because split drops trailing empty
		// strings.
		String[] strs = furnitures.split("、");
		for (String furniture : strs) {
			for (HouseFurnitureEnum e : HouseFurnitureEnum.values()) {
				// Tokens that match no description are skipped. A token that appears twice adds
				// its code twice.
				if (e.getDesc().equals(furniture)) {
					choosedfurnitures.add(e.getCode());
				}
			}
		}
	}

	private void setDialogWidth() {
		Window window = dialog.getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		// Makes the dialog span the display's full width.
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
	}

}
