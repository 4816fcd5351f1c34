/*
 * Shows a bottom-anchored, full-width picker for a rent length and a start date within one year
 * either side of today, then passes both to every registered RentDataConfirmListener. show() must
 * run before the dialog is used, because it sets the date window, loads all four wheels and
 * selects the starting values. Moving the year wheel rebuilds the month and day wheels, and moving
 * the month wheel rebuilds the day wheel. Each wheel index is read as an offset from the shared
 * minimum fields.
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

import com.caltetix.marsbase.utils.CalendarDateUtil;
import com.caltetix.listener.RentDataConfirmListener;
import com.caltetix.views.wheel.OnWheelChangedListener;
import com.caltetix.views.wheel.WheelView;
import com.caltetix.views.wheel.adapters.NumericWheelAdapter;
import com.caltetix.views.wheel.adapters.PairTextItem;
import com.caltetix.views.wheel.adapters.PairTextWheelAdapter;
import com.caltetix.wap.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RentDataDialog {

	private Button btnConfirm;
	private WheelView wvRentMonths;
	private WheelView wvRentBeginYear;
	private WheelView wvRentBeginMonth;
	private WheelView wvRentBeginDay;
	/**
	 * Set while the year or month wheel is moving. It is cleared once the dependent wheels are
	 * rebuilt, so a confirm tap cannot read indices that belong to stale bounds.
	 */
	private boolean isScrolling = false;
	
	private Context context;
	private FrameLayout dialogView;
	private List<RentDataConfirmListener> confirmListeners;
	
	private Dialog dialog = null;
	
	/**
	 * Bounds of the values now loaded in the year, month and day wheels. A wheel index is always
	 * an offset from the matching minimum, so these must change together with each adapter or the
	 * selected values decode wrongly.
	 */
	private int iMinYear;
	private int iMaxYear;
	private int iMinMonth;
	private int iMaxMonth;
	private int iMinDay;
	private int iMaxDay;
	/**
	 * Set only in show(), to today minus and plus one year; the update methods read them as well.
	 */
	private Calendar dtMinDate;
	private Calendar dtMaxDate;
	
	public RentDataDialog(Context context){
		confirmListeners = new ArrayList<RentDataConfirmListener>();
		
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
		dialogView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_rentdata, null);
		btnConfirm = (Button) dialogView.findViewById(R.id.btnConfirm);
		wvRentMonths = (WheelView) dialogView.findViewById(R.id.rentMonths);
		wvRentBeginYear = (WheelView) dialogView.findViewById(R.id.rentBeginYear);
		wvRentBeginMonth = (WheelView) dialogView.findViewById(R.id.rentBeginMonth);
		wvRentBeginDay = (WheelView) dialogView.findViewById(R.id.rentBeginDay);
		
		wvRentMonths.setVisibleItems(7);
		wvRentBeginYear.setVisibleItems(7);
		wvRentBeginMonth.setVisibleItems(7);
		wvRentBeginDay.setVisibleItems(7);

		// 添加监听器
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismisses only when the values were actually sent. A tap during a year or month
				// scroll leaves the dialog open and sends nothing.
				if(noticeConfirm()){
					dialog.dismiss();
				}
			}
		});
		
		//当年或月滚动改变值时刷新月、日
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			// An unchanged value just ends the scroll. Otherwise the changed wheel decides which
			// wheels to rebuild, and both rebuild paths end in updateRentBeginDay(int, int), which
			// clears isScrolling.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(oldValue == newValue){
					isScrolling = false;
					return;
				}
				
				if(wheel == wvRentBeginYear){//当改变年时刷新月
					updateRentBeginMonth();
				}
				else if(wheel == wvRentBeginMonth){//当改变月时刷新日
					updateRentBeginDay();
				}
			}
			public void onChanging(WheelView wheel, int oldValue, int newValue) {
				if(oldValue == newValue)
					return;
				
				isScrolling = true;
			}
		};
		// Only the year and month wheels carry this listener, so moving the rent-length or day
		// wheel never sets isScrolling.
		wvRentBeginYear.addChangingListener(listener);
		wvRentBeginMonth.addChangingListener(listener);
	}
	
	/**
	 * 通知选中的值
	 */
	private boolean noticeConfirm(){
		if(isScrolling)
			return false;
		
		// Indices 0 to 35 stand for 1 to 36 months and indices 36 to 38 for whole years, matching
		// the list built in show(). For example, index 37 gives 12 * (37 - 36 + 4) = 60 months.
		int rentMonths = 0;
		if(wvRentMonths.getCurrentItem() < 36)
			rentMonths = wvRentMonths.getCurrentItem() + 1;
		else
			rentMonths = 12 * (wvRentMonths.getCurrentItem() - 36 + 4);
		
	    // Each index is added to the current minimum; for example, iMinMonth 5 with month index 2
	    // gives month 7.
	    int beginYear = iMinYear + wvRentBeginYear.getCurrentItem();
	    int beginMonth = iMinMonth + wvRentBeginMonth.getCurrentItem();
	    int beginDay = iMinDay + wvRentBeginDay.getCurrentItem();
	    
		Calendar rentBegin = CalendarDateUtil.from(beginYear, beginMonth - 1, beginDay);
		for (RentDataConfirmListener item : confirmListeners) {
			item.onConfirm(rentMonths, rentBegin);
		}
		
		return true;
	}
	
	/**
	 * 添加到提交时监听器
	 * @param listener
	 */
	public void addConfirmListener(RentDataConfirmListener listener){
		confirmListeners.add(listener);
	}
	
	/**
	 * 显示
	 * @param rentMonths
	 * @param rentBegin
	 */
	public void show(int rentMonths, Calendar rentBegin){
		// Shown first; the window attributes below then widen it to the full display width, and
		// the wheels are refilled on every call.
		dialog.show();

		// 设置Dialog宽度为全屏
		Window window = dialog.getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		int iWidth = display.getWidth();
		lp.width = iWidth;
		dialog.getWindow().setAttributes(lp);
		
		dtMinDate = CalendarDateUtil.addYears(CalendarDateUtil.getToday(), -1);
		dtMaxDate = CalendarDateUtil.addYears(CalendarDateUtil.getToday(), 1);
		// A start date outside the one-year window is replaced by today rather than rejected, so
		// the selections below always fall inside the wheel bounds.
		if(rentBegin.compareTo(dtMinDate) < 0 || rentBegin.compareTo(dtMaxDate) > 0)
			rentBegin = CalendarDateUtil.getToday();
		
		List<PairTextItem> rentMonthsList = new ArrayList<PairTextItem>();
		
		// Thirty-six monthly items come first, then three yearly items for 4, 5 and 6 years,
		// valued 48, 60 and 72 months. noticeConfirm() and the selection code below depend on this
		// order and count.
		for (int i = 1; i <= 36; i++) {
			rentMonthsList.add(new PairTextItem(
					String.format("%s", i), "个月", i));
		}
		for (int i = 4; i <= 6; i++) {
			rentMonthsList.add(new PairTextItem(
					String.format("%s", i), "年", i * 12));
		}
		
		PairTextWheelAdapter rentMonthsWheelAdapter = new PairTextWheelAdapter(context, rentMonthsList);		
		rentMonthsWheelAdapter.setRightTextColor(0xFF999999);
		rentMonthsWheelAdapter.setRightTextSize(16);
		wvRentMonths.setViewAdapter(rentMonthsWheelAdapter);
		
		iMinYear = dtMinDate.get(Calendar.YEAR);
		iMaxYear = dtMaxDate.get(Calendar.YEAR);
		// The bounds depend on where rentBegin falls. In the first year, months start at the
		// minimum date's month, and within that month days start at its day. Every other month
		// uses its full length.
		if(rentBegin.get(Calendar.YEAR) == dtMinDate.get(Calendar.YEAR)){
			iMinMonth = dtMinDate.get(Calendar.MONTH) + 1;
			iMaxMonth = 12;
			
			if(rentBegin.get(Calendar.MONTH) == dtMinDate.get(Calendar.MONTH)){
				iMinDay = dtMinDate.get(Calendar.DAY_OF_MONTH);
				iMaxDay = dtMinDate.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			else{
				iMinDay = 1;
				iMaxDay = rentBegin.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
		}
		else if(rentBegin.get(Calendar.YEAR) == dtMaxDate.get(Calendar.YEAR)){
			iMinMonth = 1;
			iMaxMonth = dtMaxDate.get(Calendar.MONTH) + 1;
			
			if(rentBegin.get(Calendar.MONTH) == dtMaxDate.get(Calendar.MONTH)){
				iMinDay = 1;
				iMaxDay = dtMaxDate.get(Calendar.DAY_OF_MONTH);
			}
			else{
				iMinDay = 1;
				iMaxDay = rentBegin.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
		}
		else{
			iMinMonth = 1;
			iMaxMonth = 12;
			iMinDay = 1;
			iMaxDay = rentBegin.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context, iMinYear, iMaxYear);
        yearAdapter.setItemResource(R.layout.item_wheel_view);
        yearAdapter.setItemTextResource(R.id.text_view);
		
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, iMinMonth, iMaxMonth, "%02d");
        monthAdapter.setItemResource(R.layout.item_wheel_view);
        monthAdapter.setItemTextResource(R.id.text_view);
        
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, iMinDay, iMaxDay, "%02d");
        dayAdapter.setItemResource(R.layout.item_wheel_view);
        dayAdapter.setItemTextResource(R.id.text_view);
        
        wvRentBeginYear.setViewAdapter(yearAdapter);
        wvRentBeginMonth.setViewAdapter(monthAdapter);
        wvRentBeginDay.setViewAdapter(dayAdapter);
        
        // Only 1 to 36, 48, 60 and 72 match a wheel item. Any other length, including zero or a
        // negative value, falls back to 12 months.
        if(rentMonths <= 0 || rentMonths > 36){
        	if(rentMonths != 48 && rentMonths != 60 && rentMonths != 72){
        		rentMonths = 12;
        	}
        }
        if(rentMonths <= 36){
        	wvRentMonths.setCurrentItem(rentMonths - 1, false, false);
        }
        else{
        	// This reverses the mapping in noticeConfirm(): 48 gives 36 + 4 - 4 = 36, and 72 gives
        	// 36 + 6 - 4 = 38.
        	int rentMonthItem = 36 + (rentMonths/12) - 4;
        	wvRentMonths.setCurrentItem(rentMonthItem, false, false);
        }
        
        int iCurrentYear = rentBegin.get(Calendar.YEAR);
        int iCurrentMonth = rentBegin.get(Calendar.MONTH) + 1;
        int iCurrentDay = rentBegin.get(Calendar.DAY_OF_MONTH);
        
        wvRentBeginYear.setCurrentItem(iCurrentYear - iMinYear, false, false);
        wvRentBeginMonth.setCurrentItem(iCurrentMonth - iMinMonth, false, false);
        wvRentBeginDay.setCurrentItem(iCurrentDay - iMinDay, false, false);
	}
	
	/**
	 * 刷新启租日月份
	 */
	private void updateRentBeginMonth(){
		// Both values are read before the bounds change, because the month index is still relative
		// to the old iMinMonth.
		int iCurrentYear = iMinYear + wvRentBeginYear.getCurrentItem();
		int iCurrentMonth = iMinMonth + wvRentBeginMonth.getCurrentItem();

		if(iCurrentYear == dtMinDate.get(Calendar.YEAR)){
			iMinMonth = dtMinDate.get(Calendar.MONTH) + 1;
			iMaxMonth = 12;
		}
		else if(iCurrentYear == dtMaxDate.get(Calendar.YEAR)){
			iMinMonth = 1;
			iMaxMonth = dtMaxDate.get(Calendar.MONTH) + 1;
		}
		else{
			iMinMonth = 1;
			iMaxMonth = 12;
		}
		
	    // The previous month is kept where the new year allows it and is clamped otherwise. For
	    // example, month 2 rises to iMinMonth when the year switches to the first year and its
	    // minimum month is later.
	    if(iCurrentMonth < iMinMonth)
	    	iCurrentMonth = iMinMonth;
	    else if(iCurrentMonth > iMaxMonth)
	    	iCurrentMonth = iMaxMonth;
	    
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, iMinMonth, iMaxMonth, "%02d");
        monthAdapter.setItemResource(R.layout.item_wheel_view);
        monthAdapter.setItemTextResource(R.id.text_view);
        
        wvRentBeginMonth.setViewAdapter(monthAdapter);
        wvRentBeginMonth.setCurrentItem(iCurrentMonth - iMinMonth, false, false);
        
        // The day wheel is rebuilt for the new year and month, since a year change can alter the
        // day bounds and also the length of February.
        updateRentBeginDay(iCurrentYear, iCurrentMonth);
	}

	/**
	 * 刷新启租日日期
	 */
	private void updateRentBeginDay(){
		int iCurrentYear = iMinYear + wvRentBeginYear.getCurrentItem();
		int iCurrentMonth = iMinMonth + wvRentBeginMonth.getCurrentItem();
		
		updateRentBeginDay(iCurrentYear, iCurrentMonth);
	}
	
	/**
	 * 刷新启租日日期
	 * @param year 年份
	 * @param month 月份
	 */
	private void updateRentBeginDay(int year, int month){
		int iCurrentYear = year;
		int iCurrentMonth = month - 1;
		// The day is decoded with the old iMinDay, before the bounds below replace it.
		int iCurrentDay = iMinDay + wvRentBeginDay.getCurrentItem();
		Calendar selectYearMonth = CalendarDateUtil.from(iCurrentYear, iCurrentMonth, 1);

		// The same rules as in show() apply, but the month length comes from the first day of the
		// selected month instead of from rentBegin.
		if(iCurrentYear == dtMinDate.get(Calendar.YEAR)){
			if(iCurrentMonth == dtMinDate.get(Calendar.MONTH)){
				iMinDay = dtMinDate.get(Calendar.DAY_OF_MONTH);
				iMaxDay = dtMinDate.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			else{
				iMinDay = 1;
				iMaxDay = selectYearMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
		}
		else if(iCurrentYear == dtMaxDate.get(Calendar.YEAR)){
			if(iCurrentMonth == dtMaxDate.get(Calendar.MONTH)){
				iMinDay = 1;
				iMaxDay = dtMaxDate.get(Calendar.DAY_OF_MONTH);
			}
			else{
				iMinDay = 1;
				iMaxDay = selectYearMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
		}
		else{
			iMinDay = 1;
			iMaxDay = selectYearMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		
	    // The previous day is kept when it is still valid and is clamped otherwise. For example,
	    // day 31 becomes 30 in a 30-day month, or it rises to the minimum day in the earliest
	    // month.
	    if(iCurrentDay < iMinDay)
	    	iCurrentDay = iMinDay;
	    else if(iCurrentDay > iMaxDay)
	    	iCurrentDay = iMaxDay;
	    
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, iMinDay, iMaxDay, "%02d");
        dayAdapter.setItemResource(R.layout.item_wheel_view);
        dayAdapter.setItemTextResource(R.id.text_view);
        
        wvRentBeginDay.setViewAdapter(dayAdapter);
        wvRentBeginDay.setCurrentItem(iCurrentDay - iMinDay, false, false);
        
        // Every rebuild after a year or month change ends here, which ends the scroll state and
        // lets confirm go through again.
        isScrolling = false;
	}
}
