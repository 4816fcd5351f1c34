/*
 * Bottom-anchored dialog with three wheels for year, month and day, used to pick a date no earlier
 * than minDate and within yearNum years from minDate's year. The setters for minDate, yearNum,
 * initialDate and the listener are read by show, so they take effect only when called before it.
 * Wheel changes cascade: a year change rebuilds the month and day ranges, and a month change
 * rebuilds the day range. selectedMonth and selectedDay hold real values because wheel positions
 * are offsets from each range's lower bound. Confirm builds the date from these values and hands
 * it to OnDateChangedListener, and it is ignored while a wheel is still scrolling.
 */
package com.caltetix.view;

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

import com.caltetix.views.wheel.OnWheelChangedListener;
import com.caltetix.views.wheel.WheelView;
import com.caltetix.views.wheel.adapters.NumericWheelAdapter;
import com.caltetix.wap.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChooseDateDialog {

	public interface OnDateChangedListener {
		void onDateChanged(Date date);
	}

	private Button btnConfirm;
	private Context context;

	private OnDateChangedListener onDateChangedListener;
	/**
	 * 该类中的日期选择其实是意味着日期范围的选择，因此新建的日期项目肯定是在最小与最大年度之间的 该变量则是指定示例中一共可以出现的年度范围个数
	 */
	private int yearNum = 3;
	private Dialog dialog;
	private FrameLayout dialogView;
	/**
	 * Set while a wheel is moving and cleared once it settles or a cascade ends; confirm does
	 * nothing while it is true.
	 */
	private boolean isScrolling = false;

	private int maxYear;
	private int minMonth;
	private int minDay;
	private int minYear;
	/**
	 *　最小时间点
	 */
	private Calendar minDate;

	/**
	 * Actual month (1-12) and day of month, separate from the wheel offsets that the range bounds
	 * shift.
	 */
	private int selectedMonth;
	private int selectedDay;
	/**
	 * 　初始时间点
	 */
	private Date initialDate;

	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;

	public ChooseDateDialog(Context context) {
		this.context = context;

		dialog = new Dialog(context, R.style.mask_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		// Clears the dim flag so the screen behind the dialog is not darkened.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);

		// Defaults to now, so without setMinDate the earliest date on offer is the day the dialog
		// was constructed.
		minDate = Calendar.getInstance();

		initView();
		dialog.setContentView(dialogView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	private void initView() {

		dialogView = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.dialog_choose_date, null);
		btnConfirm = (Button) dialogView.findViewById(R.id.btnConfirm);
		wvYear = (WheelView) dialogView.findViewById(R.id.year);
		wvMonth = (WheelView) dialogView.findViewById(R.id.month);
		wvDay = (WheelView) dialogView.findViewById(R.id.day);
		// 设置可以显示七格
		wvYear.setVisibleItems(7);
		wvMonth.setVisibleItems(7);
		wvDay.setVisibleItems(7);

		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (noticeConfirm()) {
					dialog.dismiss();
				}
			}
		});

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel settled on the position it started from, so there is nothing to
				// recompute.
				if (oldValue == newValue) {
					isScrolling = false;
					return;
				}
				if (wheel == wvYear) {
					onYearChanged();
				} else if (wheel == wvMonth) {
					onMonthChanged();
				} else {
					onDayChanged();
				}
			}

			public void onChanging(WheelView wheel, int oldValue, int newValue) {
				if (oldValue != newValue) {
					isScrolling = true;
				}
			}
		};
		// One listener serves all three wheels and tells them apart by object identity.
		wvYear.addChangingListener(listener);
		wvMonth.addChangingListener(listener);
		wvDay.addChangingListener(listener);
	}

	/**
	 * Returns false while isScrolling, which keeps the dialog open. Otherwise it returns true even
	 * when parsing fails; in that case the listener is not called.
	 */
	private boolean noticeConfirm() {
		boolean isConfirmed = false;
		String strDate;
		Date date;
		if (!isScrolling) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			try {
				// With minYear Y, year offset 1, month 3 and day 7, this builds the string
				// (Y+1)0307.
				strDate = (minYear + wvYear.getCurrentItem())
						+ String.format("%02d", selectedMonth)
						+ String.format("%02d", selectedDay);
				date = sdf.parse(strDate);

				if (onDateChangedListener != null) {
					onDateChangedListener.onDateChanged(date);
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
			isConfirmed = true;
		}
		return isConfirmed;
	}

	public Calendar getMinDate() {
		return minDate;
	}

	public void setMinDate(Calendar minDate) {
		this.minDate = minDate;
	}

	public void setYearNum(int yearNum) {
		this.yearNum = yearNum;
	}

	public void setOnDateChangedListener(
			OnDateChangedListener onDateChangedListener) {
		this.onDateChangedListener = onDateChangedListener;
	}

	public void setInitialDate(Date initialDate) {
		this.initialDate = initialDate;
	}

	public void show() {

		dialog.show();
		Window window = dialog.getWindow();
		WindowManager m = window.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		int iWidth = d.getWidth();
		lp.width = iWidth;
		dialog.getWindow().setAttributes(lp);

		// Calendar.MONTH is 0-based, hence the +1 so minMonth matches the 1-based wheel labels.
		minYear = minDate.get(Calendar.YEAR);
		maxYear = minYear + yearNum - 1;
		minMonth = minDate.get(Calendar.MONTH) + 1;
		minDay = minDate.get(Calendar.DAY_OF_MONTH);

		if (initialDate == null) {
			initialDate = new Date();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(initialDate);
		// // 初始化年数据
		int yearCurrentItem = calendar.get(Calendar.YEAR) - minYear;
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context,
				minYear, maxYear);
		yearAdapter.setItemResource(R.layout.item_wheel_view);
		yearAdapter.setItemTextResource(R.id.text_view);
		wvYear.setViewAdapter(yearAdapter);
		wvYear.setCurrentItem(yearCurrentItem, false, false);

		// // 初始化月数据
		int minM = 1;
		// Only the first year of the range starts at minMonth; later years offer all 12 months.
		if (yearCurrentItem == 0) {
			minM = minMonth;
		}
		// 这里本应该是calendar.get(Calendar.MONTH)+1，相减即可得显示的表项编号
		int monthCurrentItem = calendar.get(Calendar.MONTH) + 1 - minM;

		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context,
				minM, 12, "%02d");
		monthAdapter.setItemResource(R.layout.item_wheel_view);
		monthAdapter.setItemTextResource(R.id.text_view);
		wvMonth.setViewAdapter(monthAdapter);
		wvMonth.setCurrentItem(monthCurrentItem, false, false);

		// // 初始化日数据
		int minD = 1;
		// 这里也是一样的，如果当前候选年度在选定开始年度上
		if (yearCurrentItem == 0 && monthCurrentItem == 0) {
			minD = minDay;
		}
		// The length of the initial date's own month, such as 28 or 29 for February depending on
		// the year.
		int maxD = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int dayCurrentItem = calendar.get(Calendar.DAY_OF_MONTH) - minD;

		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, minD,
				maxD, "%02d");
		dayAdapter.setItemResource(R.layout.item_wheel_view);
		dayAdapter.setItemTextResource(R.id.text_view);
		wvDay.setViewAdapter(dayAdapter);
		wvDay.setCurrentItem(dayCurrentItem, false, false);

		// 同步更新月与日
		selectedMonth = calendar.get(Calendar.MONTH) + 1;
		selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 更新月视图
	 */
	private void updateMonth() {
		// This local shadows the field, which is read through this.minMonth.
		int minMonth;
		int currentItem;
		// 当变化后的年度与当前日期初始理论年度一致时
		if (wvYear.getCurrentItem() == 0) {
			// 候选的最小月份为开始月份
			minMonth = this.minMonth;
			// 若之前选定的月份小于最小月份，则相等化，且将当前项置为第一个
			if (selectedMonth < minMonth) {
				// For example, with minMonth 5 and month 3 selected before moving back to the
				// first year, the month is clamped to 5 and the wheel to item 0.
				selectedMonth = minMonth;
				currentItem = 0;
			} else {
				currentItem = selectedMonth - minMonth;
			}
		} else {
			// Every other year lists months 1 to 12, so the offset is the month minus 1.
			minMonth = 1;
			// 候选项为已选月份同1的差值
			currentItem = selectedMonth - 1;
		}

		// 以下所示依然是每个步骤都包含的内容：
		// 生成容器内容、设置样式、重置当前选择项为固定并且并不刷新
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context,
				minMonth, 12, "%02d");
		monthAdapter.setItemResource(R.layout.item_wheel_view);
		monthAdapter.setItemTextResource(R.id.text_view);
		wvMonth.setViewAdapter(monthAdapter);
		wvMonth.setCurrentItem(currentItem, false, false);
	}

	/**
	 * 更新日视图
	 */
	private void updateDay() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Parses the first day of the selected month only to learn that month's length.
		String temp = (minYear + wvYear.getCurrentItem())
				+ String.format("%02d", selectedMonth) + "01";
		Date date = null;
		try {
			date = sdf.parse(temp);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// For example, keeping day 31 while moving to a 30-day month clamps selectedDay to 30
		// below.
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int minDay;
		int currentItem;
		// 当变化后的年度与当前日期初始理论年度一致时
		// 进一步若月份刚好为开始月份时，即在开始年度的开始月份内
		// 则当前项数的下限依然要被设定在开始的月份日数
		// 反之，则最小日数为硬性指定的1，现在将候选项置为已选日数同1的差值

		// 无论怎样，对于月度而言，若最大的日期数小于上限的日期时，则须要让上限调整成有效的最大日期数，对下限同理
		if (wvYear.getCurrentItem() == 0 && selectedMonth == minMonth) {
			minDay = this.minDay;
			if (selectedDay < minDay) {
				selectedDay = minDay;
			} else if (selectedDay > maxDay) {
				selectedDay = maxDay;
			}
			currentItem = selectedDay - minDay;
		} else {
			minDay = 1;
			if (selectedDay > maxDay) {
				selectedDay = maxDay;
			}
			currentItem = selectedDay - 1;
		}

		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context,
				minDay, maxDay, "%02d");
		dayAdapter.setItemResource(R.layout.item_wheel_view);
		dayAdapter.setItemTextResource(R.id.text_view);
		wvDay.setViewAdapter(dayAdapter);
		wvDay.setCurrentItem(currentItem, false, false);
		// The cascade has finished, so confirm is allowed again.
		isScrolling = false;
	}

	private void onYearChanged() {
		// updateMonth must run first because it can clamp selectedMonth, which updateDay reads.
		updateMonth();
		updateDay();
	}

	private void onMonthChanged() {
		// 月改变时需要重置
		if (wvYear.getCurrentItem() == 0) {
			// Turns the wheel offset back into a month: in the first year, offset 0 is minMonth.
			selectedMonth = minMonth + wvMonth.getCurrentItem();
		} else {
			selectedMonth = wvMonth.getCurrentItem() + 1;
		}
		updateDay();
	}

	private void onDayChanged() {
		// 当前项已经取消刷新，因而不需要重置当前项
		if (wvYear.getCurrentItem() == 0 && selectedMonth == minMonth) {
			// Offset 0 is minDay only in the first month of the range; elsewhere it is day 1.
			selectedDay = minDay + wvDay.getCurrentItem();
		} else {
			selectedDay = wvDay.getCurrentItem() + 1;
		}

		isScrolling = false;

	}

}
