/*
 * Shows a dialog with a grid of bank icons and names and reports the position of the tapped bank
 * to a BankSelectListener. The three static arrays run in parallel: entry i of each describes the
 * same bank, and i is the index passed to onBankSelected. The constructor fills the first 16 grid
 * cells, and addChargeBank fills and reveals the rest, so the grid layout must hold at least as
 * many cells as the arrays have entries.
 */
package com.caltetix.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.SystemService;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.listener.BankSelectListener;
import com.caltetix.wap.android.R;

@SuppressLint("NewApi")
public class BankListView {

	/**
	 * Kept in the same order as bankNameArray and bankIconArray, so a selected index maps to its
	 * code at the same position.
	 */
	public static int[] bankCodeArray = { 4, 12, 16, 5, 9, 6, 19, 13, 17, 20,
			25, 29, 33, 27, 22, 15, 8, 10, 30, 38 };

	public static String[] bankNameArray = { "工商银行", "建设银行", "招商银行",
			"农业银行", "中国银行", "交通银行", "中信银行", "光大银行", "民生银行", "广发银行",
			"华夏银行", "平安银行", "浦发银行", "宁波银行", "杭州银行", "兴业银行", "北京银行",
			"上海银行", "中国邮政储蓄银行", "浙江省农村信用社" };

	/**
	 * Keys passed to SystemService.getBankCode4Drawable to get each cell's drawable resource id.
	 */
	public static String[] bankIconArray = { "icbc", "ccb", "cmb", "abc", "boc",
			"comm", "citic", "ceb", "cmbc", "gdb", "hxbank", "spabank", "spdb",
			"nbcb", "hzcb", "cib", "bjbank", "bos", "psbc", "zjnx" };

	private DBHelper dbHelper;
	private GridLayout gridLayout;
	private BankSelectListener listener;
	private final AlertDialog dialog;

	public BankListView(Context context,DBHelper dbHelper,BankSelectListener listener) {
		this.listener=listener;
		this.dbHelper=dbHelper;
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.view_banklist);
		
		gridLayout = (GridLayout) window.findViewById(R.id.gridLayout1);
		// Each cell must be a RelativeLayout whose child 0 is the icon and child 1 the name; each
		// listener captures its own index i.
		for (int i=0;i< 16; i++) {
			RelativeLayout layout = (RelativeLayout) gridLayout.getChildAt(i);
			ImageView tvBankIcon=(ImageView)layout.getChildAt(0);
			TextView tvBankName=(TextView)layout.getChildAt(1);
			int iBankCodeDrawable = SystemService.getBankCode4Drawable(dbHelper, bankIconArray[i]);
			tvBankName.setText(bankNameArray[i]);
			tvBankIcon.setImageResource(iBankCodeDrawable);
			layout.setOnClickListener(new onBankItemClick(i));
		}
		
		RelativeLayout cancle = (RelativeLayout)window.findViewById(R.id.relativeLayoutCancle);
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	public void addChargeBank() {
		// Starts at 16 so it covers only the entries the constructor skipped; with 20 entries,
		// that is cells 16 to 19, made visible here.
		for(int i=16;i<bankIconArray.length;i++) {
			RelativeLayout layout = (RelativeLayout) gridLayout.getChildAt(i);
			layout.setVisibility(View.VISIBLE);
			ImageView tvBankIcon=(ImageView)layout.getChildAt(0);
			TextView tvBankName=(TextView)layout.getChildAt(1);
			int iBankCodeDrawable = SystemService.getBankCode4Drawable(dbHelper, bankIconArray[i]);
			tvBankName.setText(bankNameArray[i]);
			tvBankIcon.setImageResource(iBankCodeDrawable);
			layout.setOnClickListener(new onBankItemClick(i));
		}
	}
	
	private class onBankItemClick implements OnClickListener {
		private int index;
		
		public onBankItemClick(int i) {
			index=i;
		}
		@Override
		public void onClick(View v) {
			// Dismisses the dialog before notifying, so the listener runs after the dialog has
			// closed.
			dialog.dismiss();
			listener.onBankSelected(index);
		}
	}
}
