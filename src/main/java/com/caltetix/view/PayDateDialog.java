/*
 * Lets a user pick, within a rental term, how many months to pay and the month payment begins,
 * using two wheel pickers in a bottom dialog. show must be called first: it fits the month range
 * to the payment model, fills both wheels and stores the term and list state that later steps
 * read. Turning the months wheel rebuilds the begin-date list through updateBeginDate, so the
 * start still leaves room for the chosen months. Confirm passes the months, the begin date and the
 * possibly adjusted model to every registered listener, but does nothing while the months wheel is
 * still moving.
 */
package com.caltetix.view;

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
import android.widget.Toast;

import com.caltetix.marsbase.utils.CalendarDateUtil;
import com.caltetix.views.wheel.OnWheelChangedListener;
import com.caltetix.views.wheel.WheelView;
import com.caltetix.views.wheel.adapters.ArrayWheelAdapter;
import com.caltetix.views.wheel.adapters.NumericWheelAdapter;
import com.caltetix.wap.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PayDateDialog {
	
	private Context context;
	private Dialog dialog;
	private FrameLayout dialogView;
	private Button btnConfirm;
	private WheelView wvPayMonths, wvBeginDate;
	private Calendar dtRentBegin;
	/**
	 * iMinOffset is the first begin date's month offset from the rent start; iMinPayMonths and
	 * iMaxPayMonths bound the months wheel, whose index 0 stands for iMinPayMonths.
	 */
	private int iRentMonths,iMinOffset,iPayModel,iMaxPayMonths,iMinPayMonths;
	/**
	 * True from the start of a months-wheel movement until the begin-date list has been rebuilt;
	 * confirm is refused meanwhile.
	 */
	private boolean isScrolling=false;
	private List<PayDateConfirmListener> confirmListeners=new ArrayList<PayDateConfirmListener>();
	/**
	 * Calendars parallel to the begin-date wheel's items, so the wheel index selects directly from
	 * this list.
	 */
	private List<Calendar> dtPayBeginList;
	
	public PayDateDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.mask_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		initView();
		dialog.setContentView(dialogView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

	}
	
	private void initView(){
		dialogView=(FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_paydate, null);
		btnConfirm=(Button) dialogView.findViewById(R.id.btnConfirm);
		wvPayMonths=(WheelView) dialogView.findViewById(R.id.payMonths);
		wvBeginDate=(WheelView) dialogView.findViewById(R.id.beginDate);
		
		wvPayMonths.setVisibleItems(7);
		wvBeginDate.setVisibleItems(7);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noticeConfirm()) {
					dialog.dismiss();
				}
			}
		});
		// Only the months wheel gets this listener; the begin-date wheel needs none because its
		// choice is only read on confirm.
		OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Settling on the same item ends scrolling without rebuilding the list.
				if(oldValue==newValue){
					isScrolling=false;
				}else{
					updateBeginDate(oldValue, newValue);
				}
			}

			@Override
			public void onChanging(WheelView wheel, int oldValue, int newValue) {
				if(oldValue!=newValue){
					isScrolling=true;
				}
			}
		};
		wvPayMonths.addChangingListener(changedListener);
	}

	private boolean noticeConfirm() {
		if (!isScrolling) {
			// The numeric adapter starts at iMinPayMonths, so index 2 with a minimum of 3 gives 5
			// months.
			int minPayMonths=wvPayMonths.getCurrentItem()+iMinPayMonths;
			Calendar dtBeginDate=dtPayBeginList.get(wvBeginDate.getCurrentItem());
			for (PayDateConfirmListener item : confirmListeners) {
				item.onConfirm(minPayMonths,dtBeginDate,iPayModel);
			}
			return true;
		}
		return false;
	}

	public void addConfirmListener(PayDateConfirmListener item) {
		this.confirmListeners.add(item);
	}

	/**
	 * Model 1 needs 1 month; other models need half the model times three, so 2 gives 3, 4 gives 6
	 * and 8 gives 12.
	 */
	private int getMinPayMonths(int payModel) {
		return payModel == 1 ? 1 : (payModel / 2) * 3;
	}

	public void show(int iCurRentMonths, Calendar dtCurRentBegin, int iCurPayModel, int iCurPayMonths, Calendar dtCurPayBegin,
                     Calendar dtMinPayBegin) {
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager wm = window.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Stretches the dialog to the display's full width.
		int iWidth = display.getWidth();
		lp.width = iWidth;
		dialog.getWindow().setAttributes(lp);

		// Without a minimum, the rent start is used as the minimum; otherwise a current begin date
		// earlier than the minimum is moved up to it.
		if (dtMinPayBegin == null) {
			dtMinPayBegin = CalendarDateUtil.addMonths(dtCurRentBegin, 0);
		} else {
			if (dtCurPayBegin.compareTo(dtMinPayBegin) < 0) {
				dtCurPayBegin = dtMinPayBegin;
			}
		}
		Calendar dtRentEnd = CalendarDateUtil.addMonths(dtCurRentBegin, iCurRentMonths);
		// A rent end before the minimum begin leaves no valid month, so control falls through to
		// the toast and dismiss below.
		if (dtRentEnd.compareTo(dtMinPayBegin) >= 0) {
			// 最大允许支付期数
			iMaxPayMonths = CalendarDateUtil.getMonthOffset(dtMinPayBegin, dtRentEnd);
			// 最小允许支付期数
			iMinPayMonths =getMinPayMonths(iCurPayModel);
			// When too few months remain for the model, it is lowered to the largest one that
			// fits: 5 months left with model 4 (minimum 6) becomes model 2 with minimum 3. A
			// minimum of 1 cannot go lower, so the dialog closes instead.
			if (iMaxPayMonths < iMinPayMonths) {// 最小允许支付期数大于最大允许支付期数
				if(iMinPayMonths==1){
					Toast.makeText(context,"支付起始时间超出租期允许范围！",Toast.LENGTH_LONG).show();
					dialog.dismiss();
					return;
				}else{
					// 修改支付类型
					if(iMaxPayMonths>=12){
						iCurPayModel=8;
					}else if (iMaxPayMonths >= 6) { 
						iCurPayModel=4;
					} else if (iMaxPayMonths >= 3) {
						iCurPayModel=2;
					}else{
						iCurPayModel=1;
					}
					iMinPayMonths =getMinPayMonths(iCurPayModel);
				}
			}
			iPayModel=iCurPayModel;
			iRentMonths=iCurRentMonths;
			dtRentBegin=dtCurRentBegin;
			// The months wheel never offers more than 12, and the current months are clamped to
			// that cap.
			iMaxPayMonths = Math.min(iMaxPayMonths, 12);
			NumericWheelAdapter numericWheelAdapterPayMonths = new NumericWheelAdapter(context, iMinPayMonths, iMaxPayMonths);
			iMinOffset = CalendarDateUtil.getMonthOffset(dtCurRentBegin, dtMinPayBegin);
			iCurPayMonths = Math.min(iCurPayMonths, iMaxPayMonths);
			// Latest begin offset that still keeps iCurPayMonths inside the term: 12 rent months
			// paying 3 allows offsets up to 9.
			int iMaxOffset = iCurRentMonths - iCurPayMonths;
			dtPayBeginList = new ArrayList<Calendar>();
			List<String> strPayBeginList = new ArrayList<String>();
			int iPayBeginIndex = -1;
			Calendar dtDate;
			String strDate;
			// Year times 100 plus the zero-based month gives an ordered month key, so March 2023
			// is 202302; the day is ignored.
			int iPayBeginMonth=dtCurPayBegin.get(Calendar.YEAR)*100+dtCurPayBegin.get(Calendar.MONTH);
			int iDateMonth;
			for (int i = iMinOffset; i <= iMaxOffset; i++) {
				dtDate = CalendarDateUtil.addMonths(dtCurRentBegin, i);
				iDateMonth=dtDate.get(Calendar.YEAR)*100+dtDate.get(Calendar.MONTH);
				// Counting dates not after the current begin month leaves the index on the last
				// such date, which is that month itself when it is listed.
				if(iDateMonth<=iPayBeginMonth){
    				iPayBeginIndex++;
    			}
				dtPayBeginList.add(dtDate);
				strDate = CalendarDateUtil.formatDate(dtDate);
				strPayBeginList.add(strDate);
			}
			ArrayWheelAdapter<Object> arrayWheelAdapterBeginDate = new ArrayWheelAdapter<Object>(context, strPayBeginList.toArray());
			arrayWheelAdapterBeginDate.setItemResource(R.layout.item_wheel_view);
			arrayWheelAdapterBeginDate.setItemTextResource(R.id.text_view);
			numericWheelAdapterPayMonths.setItemResource(R.layout.item_wheel_view);
			numericWheelAdapterPayMonths.setItemTextResource(R.id.text_view);
			wvPayMonths.setViewAdapter(numericWheelAdapterPayMonths);
			// The wheel index is the months minus the minimum, matching where the adapter starts.
			wvPayMonths.setCurrentItem(iCurPayMonths - iMinPayMonths, false, false);
			wvBeginDate.setViewAdapter(arrayWheelAdapterBeginDate);
			wvBeginDate.setCurrentItem(iPayBeginIndex, false, false);
			return;
		}
		Toast.makeText(context,"支付起始时间超出租期允许范围！",Toast.LENGTH_LONG).show();
		dialog.dismiss();
	}
	
	/**
	 * Keeps the chosen begin month across a months change. The new list runs from iMinOffset to
	 * iRentMonths minus the new months, and the wheel reselects the same month, or the last
	 * earlier one if it dropped off the end.
	 */
	private void updateBeginDate(int oldPayMonthsIndex, int newPayMonthsIndex) {
		Calendar dtCurPayBegin=dtPayBeginList.get(wvBeginDate.getCurrentItem());
		int iCurPayMonths=iMinPayMonths+wvPayMonths.getCurrentItem();
		dtPayBeginList = new ArrayList<Calendar>();
		List<String> strPayBeginList = new ArrayList<String>();
		int iPayBeginIndex = -1;
		Calendar dtDate;
		String strDate;
		int iPayBeginMonth=dtCurPayBegin.get(Calendar.YEAR)*100+dtCurPayBegin.get(Calendar.MONTH);
		int iDateMonth;
		for (int i = iMinOffset; i <= iRentMonths-iCurPayMonths; i++) {
			dtDate = CalendarDateUtil.addMonths(dtRentBegin, i);
			iDateMonth=dtDate.get(Calendar.YEAR)*100+dtDate.get(Calendar.MONTH);
			if(iDateMonth<=iPayBeginMonth){
				iPayBeginIndex++;
			}
			dtPayBeginList.add(dtDate);
			strDate = CalendarDateUtil.formatDate(dtDate);
			strPayBeginList.add(strDate);
		}
		ArrayWheelAdapter<Object> arrayWheelAdapterBeginDate = new ArrayWheelAdapter<Object>(context, strPayBeginList.toArray());
		arrayWheelAdapterBeginDate.setItemResource(R.layout.item_wheel_view);
		arrayWheelAdapterBeginDate.setItemTextResource(R.id.text_view);
		wvBeginDate.setViewAdapter(arrayWheelAdapterBeginDate);
		wvBeginDate.setCurrentItem(iPayBeginIndex, false, false);
		// The rebuild is done, so confirm is accepted again.
		isScrolling=false;
	}
}
