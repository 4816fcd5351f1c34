/*
 * Shows a bottom-anchored picker with four wheels: one for the lease length and three for the
 * start year, month and day. On confirm it reports the chosen length in months and the start date
 * to its listeners. show() fills the wheels, limiting the start date to one year either side of
 * today, and the month and day wheels offer only values inside that window. The fields iMinYear,
 * iMinMonth and iMinDay hold the first value on each date wheel, so every wheel index is read as
 * minimum plus index. When the year or month wheel settles, the narrower wheels are rebuilt and
 * their selections clamped into the new range.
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

import com.caltetix.listener.LeaseTermConfirmListener;
import com.caltetix.mars.R;
import com.caltetix.marsbase.utils.CalendarDateUtil;
import com.caltetix.views.wheel.OnWheelChangedListener;
import com.caltetix.views.wheel.WheelView;
import com.caltetix.views.wheel.adapters.NumericWheelAdapter;
import com.caltetix.views.wheel.adapters.PairTextItem;
import com.caltetix.views.wheel.adapters.PairTextWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LeaseTermDialog {
	private WheelView wvRentMonths;
	private WheelView wvRentBeginYear;
	private WheelView wvRentBeginMonth;
	private WheelView wvRentBeginDay;
	private Button btnCancel;
	private Button btnConfirm;
	private TextView tvTitle;
	private Context context;
	private int rentMonths;
	private Calendar rentBegin;
	private String title;
	private Dialog dialog;
	private FrameLayout dialogView;
	/**
	 * True while a date wheel is being dragged to a new value. Confirm is refused while it is set,
	 * and it is cleared when a wheel settles or the day wheel is rebuilt.
	 */
	private boolean isScrolling = false;
	/**
	 * Earliest and latest allowed start dates, set in show() to today minus one year and today
	 * plus one year.
	 */
	private Calendar dtMinDate;
	private Calendar dtMaxDate;
	/**
	 * Values shown at index 0 of the year, month and day wheels. Month values here are 1-based,
	 * unlike Calendar.MONTH.
	 */
	private int iMinYear;
	private int iMinMonth;
	private int iMinDay;
	/**
	 * Values at the last index of each date wheel.
	 */
	private int iMaxYear;
	private int iMaxMonth;
	private int iMaxDay;
	/**
	 * The constructor adds one listener, and noticeConfirm notifies each listener in order.
	 */
	private List<LeaseTermConfirmListener> confirmListeners = new ArrayList<LeaseTermConfirmListener>();

	public LeaseTermDialog(Context context, LeaseTermConfirmListener listener,
			int rentMonths, Calendar rentBegin, String title) {
		this.context = context;
		this.confirmListeners.add(listener);
		this.rentMonths = rentMonths;
		this.rentBegin = rentBegin;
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
		// Sets the flags to exactly dim-behind, which replaces any other flags the style placed on
		// the window.
		wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
	}

	private void initView() {
		findView();
		tvTitle.setText(title);
		// Each wheel shows seven rows at once.
		wvRentMonths.setVisibleItems(7);
		wvRentBeginYear.setVisibleItems(7);
		wvRentBeginMonth.setVisibleItems(7);
		wvRentBeginDay.setVisibleItems(7);

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses only when noticeConfirm accepted the value. While a wheel is still
				// moving, the tap is ignored and the dialog stays open.
				if (noticeConfirm())
					dialog.dismiss();

			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A change that ends on the same value only marks scrolling as over.
				if (oldValue == newValue) {
					isScrolling = false;
				} else if (wheel == wvRentBeginYear) {
					// A new year can change both the month range and the day range, so the month
					// update also rebuilds the day wheel.
					updateRentBeginMonth();
				} else if (wheel == wvRentBeginMonth) {
					updateRentBeginDay();
				}
			}

			@Override
			public void onChanging(WheelView wheel, int oldValue, int newValue) {
				if (oldValue != newValue) {
					isScrolling = true;
				}
			}
		};
		// Only the year and month wheels carry this listener, so the day and length wheels never
		// set isScrolling.
		wvRentBeginYear.addChangingListener(listener);
		wvRentBeginMonth.addChangingListener(listener);
	}

	private void findView() {
		dialogView = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.dialog_rentcycle, null);
		btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
		tvTitle = (TextView) dialogView.findViewById(cn.sharesdk.R.id.title);
		wvRentMonths = (WheelView) dialogView.findViewById(R.id.rentMonths);
		wvRentBeginYear = (WheelView) dialogView.findViewById(R.id.rentBeginYear);
		wvRentBeginMonth = (WheelView) dialogView.findViewById(R.id.rentBeginMonth);
		wvRentBeginDay = (WheelView) dialogView.findViewById(R.id.rentBeginDay);
	}

	private boolean noticeConfirm() {
		if (isScrolling) {
			return false;
		}
		// Indices 0 to 35 stand for 1 to 36 months, and later indices stand for whole years from
		// four up. Index 36 gives (0+4)*12 = 48, and index 38 gives 72.
		int rentMonths = wvRentMonths.getCurrentItem() < 36 ? wvRentMonths.getCurrentItem() + 1
				: (wvRentMonths.getCurrentItem() - 36 + 4) * 12;
		// Each date part is the wheel's minimum plus its index, so these fields must match the
		// adapters currently on the wheels.
		int beginYear = iMinYear + wvRentBeginYear.getCurrentItem();
		int beginMonth = iMinMonth + wvRentBeginMonth.getCurrentItem();
		int beginDay = iMinDay + wvRentBeginDay.getCurrentItem();
		// The month is passed minus one, matching the 0-based Calendar.MONTH values used elsewhere
		// in this class.
		Calendar rentBegin = CalendarDateUtil
				.from(beginYear, beginMonth-1, beginDay);
		for (LeaseTermConfirmListener item : confirmListeners) {
			item.onConfirm(rentMonths, rentBegin);
		}
		return true;
	}

	public void show() {
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		// The dialog spans the display width; this is set after show(), once the window is
		// attached.
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);

		// time scope
		dtMinDate = CalendarDateUtil.addYears(CalendarDateUtil.getToday(), -1);
		dtMaxDate = CalendarDateUtil.addYears(CalendarDateUtil.getToday(), 1);
		// A start date outside the one-year window on either side falls back to today, so the
		// wheels can always show it.
		if (rentBegin.compareTo(dtMinDate) < 0
				|| rentBegin.compareTo(dtMaxDate) > 0) {
			rentBegin = CalendarDateUtil.getToday();
		}
		List<PairTextItem> rentMonthsList = new ArrayList<PairTextItem>();
		// Builds 39 items: 36 entries for 1 to 36 with a month label, then 4, 5 and 6 with a year
		// label, carrying 48, 60 and 72 months.
		for (int i = 1; i <= 36; i++) {
			rentMonthsList.add(new PairTextItem(String.format("%s", i), "个月",
					i));
		}
		for (int i = 4; i <= 6; i++) {
			rentMonthsList.add(new PairTextItem(String.format("%s", i), "年",
					12 * i));
		}
		PairTextWheelAdapter rentMonthsWheelAdapter = new PairTextWheelAdapter(
				context, rentMonthsList);
		rentMonthsWheelAdapter.setRightTextSize(14);
		rentMonthsWheelAdapter.setLeftTextSize(14);
		wvRentMonths.setViewAdapter(rentMonthsWheelAdapter);

		// The year wheel always spans three years, and the month and day ranges follow the start
		// date. In the earliest year the months start at the minimum date's month, in the latest
		// year they stop at the maximum date's month, and in the middle year all twelve are
		// offered.
		iMinYear = dtMinDate.get(Calendar.YEAR);
		iMaxYear = dtMaxDate.get(Calendar.YEAR);
		if (rentBegin.get(Calendar.YEAR) == dtMinDate.get(Calendar.YEAR)) {
			iMinMonth = dtMinDate.get(Calendar.MONTH) + 1;
			iMaxMonth = 12;
			if (rentBegin.get(Calendar.MONTH) == dtMinDate.get(Calendar.MONTH)) {
				// In the minimum date's own month, the day wheel starts at that date's day of
				// month.
				iMinDay = dtMinDate.get(Calendar.DAY_OF_MONTH);
				iMaxDay = dtMinDate.getActualMaximum(Calendar.DAY_OF_MONTH);
			} else {
				iMinDay = 1;
				iMaxDay = rentBegin.getActualMaximum(Calendar.DAY_OF_MONTH);
			}

		} else if (rentBegin.get(Calendar.YEAR) == dtMaxDate
				.get(Calendar.YEAR)) {
			iMinMonth = 1;
			iMaxMonth = dtMaxDate.get(Calendar.MONTH) + 1;
			if (rentBegin.get(Calendar.MONTH) == dtMaxDate.get(Calendar.MONTH)) {
				iMinDay = 1;
				// In the maximum date's own month, the day wheel ends at that date's day of month.
				iMaxDay = dtMaxDate.get(Calendar.DAY_OF_MONTH);
			} else {
				iMinDay = 1;
				iMaxDay = rentBegin.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
		} else {
			iMinMonth = 1;
			iMaxMonth = 12;
			iMinDay = 1;
			iMaxDay = rentBegin.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context,
				iMinYear, iMaxYear);
		yearAdapter.setItemResource(R.layout.item_wheel_view);
		yearAdapter.setItemTextResource(R.id.text_view);

		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context,
				iMinMonth, iMaxMonth, "%02d");
		monthAdapter.setItemResource(R.layout.item_wheel_view);
		monthAdapter.setItemTextResource(R.id.text_view);

		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context,
				iMinDay, iMaxDay, "%02d");
		dayAdapter.setItemResource(R.layout.item_wheel_view);
		dayAdapter.setItemTextResource(R.id.text_view);

		wvRentBeginYear.setViewAdapter(yearAdapter);
		wvRentBeginMonth.setViewAdapter(monthAdapter);
		wvRentBeginDay.setViewAdapter(dayAdapter);

		// Lengths outside 1 to 36 that are not 48, 60 or 72 become 12. For example, 40 or 0 gives
		// 12, while 60 is kept.
		rentMonths = (rentMonths <= 0 || rentMonths > 36)
				&& (rentMonths != 48 && rentMonths != 60 && rentMonths != 72) ? 12
				: rentMonths;
		if (rentMonths <= 36) {
			wvRentMonths.setCurrentItem(rentMonths - 1, false, false);
		} else {
			// Inverse of the mapping in noticeConfirm: 60 months gives 60/12+36-4 = 37, the index
			// of the five-year row.
			wvRentMonths.setCurrentItem(rentMonths / 12 + 36 - 4, false, false);

		}
		int iCurrentYear = rentBegin.get(Calendar.YEAR);
		int iCurrentMonth = rentBegin.get(Calendar.MONTH) + 1;
		int iCurrentDay = rentBegin.get(Calendar.DAY_OF_MONTH);
		// Each wheel index is the date part minus its minimum. For example, month 10 with
		// iMinMonth 8 sits at index 2.
		wvRentBeginYear.setCurrentItem(iCurrentYear - iMinYear, false, false);
		wvRentBeginMonth.setCurrentItem(iCurrentMonth - iMinMonth, false,
				false);
		wvRentBeginDay.setCurrentItem(iCurrentDay - iMinDay, false, false);
	}

	/**
	 * Updates month can be set
	 */
	private void updateRentBeginMonth() {
		// Both values are read with the old minimums, before the bounds below are recomputed, so
		// the shown month is kept when the range shifts.
		int iCurrentYear = iMinYear + wvRentBeginYear.getCurrentItem();
		int iCurrentMonth = iMinMonth + wvRentBeginMonth.getCurrentItem();
		if (iCurrentYear == dtMinDate.get(Calendar.YEAR)) {
			iMinMonth = dtMinDate.get(Calendar.MONTH) + 1;
			iMaxMonth = 12;
		} else if (iCurrentYear == dtMaxDate.get(Calendar.YEAR)) {
			iMinMonth = 1;
			iMaxMonth = dtMaxDate.get(Calendar.MONTH) + 1;
		} else {
			iMinMonth = 1;
			iMaxMonth = 12;
		}
		// A month outside the new year's range is clamped to the nearest end of that range.
		if (iCurrentMonth < iMinMonth) {
			iCurrentMonth = iMinMonth;
		} else if (iCurrentMonth > iMaxMonth) {
			iCurrentMonth = iMaxMonth;
		}
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context,
				iMinMonth, iMaxMonth, "%02d");
		monthAdapter.setItemResource(R.layout.item_wheel_view);
		monthAdapter.setItemTextResource(R.id.text_view);
		wvRentBeginMonth.setViewAdapter(monthAdapter);
		// For example, when iMinMonth moves from 8 to 1, month 10 moves from index 2 to index 9
		// and stays displayed.
		wvRentBeginMonth.setCurrentItem(iCurrentMonth - iMinMonth, false, false);
		// The day wheel is rebuilt from the clamped month rather than by reading the month wheel
		// back.
		updateRentBeginDay(iCurrentYear, iCurrentMonth);
	}

	/**
	 * Updates day can be set
	 */
	private void updateRentBeginDay() {
		int iCurrentYear = iMinYear + wvRentBeginYear.getCurrentItem();
		int iCurrentMonth = iMinMonth + wvRentBeginMonth.getCurrentItem();
		updateRentBeginDay(iCurrentYear, iCurrentMonth);
	}

	private void updateRentBeginDay(int year, int month) {
		// Converts the 1-based month to the 0-based form that is compared with Calendar.MONTH
		// below.
		month -= 1;
		// Read with the old iMinDay, before it is recomputed, so the shown day can be kept.
		int iCurrentDay = iMinDay + wvRentBeginDay.getCurrentItem();
		Calendar selectYearMonth = CalendarDateUtil.from(year, month, 1);
		if (year == dtMinDate.get(Calendar.YEAR)) {
			if (month == dtMinDate.get(Calendar.MONTH)) {
				iMinDay = dtMinDate.get(Calendar.DAY_OF_MONTH);
				iMaxDay = dtMinDate.getActualMaximum(Calendar.DAY_OF_MONTH);
			} else {
				iMinDay = 1;
				iMaxDay = selectYearMonth
						.getActualMaximum(Calendar.DAY_OF_MONTH);
			}

		} else if (year == dtMaxDate.get(Calendar.YEAR)) {
			if (month == dtMaxDate.get(Calendar.MONTH)) {
				iMinDay = 1;
				iMaxDay = dtMaxDate.get(Calendar.DAY_OF_MONTH);
			} else {
				iMinDay = 1;
				iMaxDay = selectYearMonth
						.getActualMaximum(Calendar.DAY_OF_MONTH);
			}

		} else {
			iMinDay = 1;
			iMaxDay = selectYearMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		// Keeps the chosen day where possible. Day 31 becomes 30 when the new month has 30 days.
		if (iCurrentDay < iMinDay) {
			iCurrentDay = iMinDay;
		} else if (iCurrentDay > iMaxDay) {
			iCurrentDay = iMaxDay;
		}
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context,
				iMinDay, iMaxDay, "%02d");
		dayAdapter.setItemResource(R.layout.item_wheel_view);
		dayAdapter.setItemTextResource(R.id.text_view);
		wvRentBeginDay.setViewAdapter(dayAdapter);
		wvRentBeginDay.setCurrentItem(iCurrentDay - iMinDay, false, false);
		// The day wheel has settled again, so confirm is allowed once more.
		isScrolling = false;

	}

}
