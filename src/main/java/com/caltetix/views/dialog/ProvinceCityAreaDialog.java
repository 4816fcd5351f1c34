/*
 * Shows a bottom-anchored dialog with three cascading wheels for province, city and area, backed
 * by GeoData. show() first fills each wheel with a one-item placeholder and starts
 * AsyncLoadGeoData. That task loads the data off the UI thread and, in onPostExecute, calls
 * updateProvinceUI, which cascades to updateCityUI and then updateAreaUI. Turning the province
 * wheel reloads cities and areas, and turning the city wheel reloads areas. The default codes pick
 * the starting items and are cleared once matched. Confirm passes all three codes and names to the
 * listener, but only after all three lists have loaded.
 */
package com.caltetix.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetix.listener.ProvinceCityAreaConfirmListener;
import com.caltetix.mars.R;
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.marsbase.entitys.TextValuePair;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.views.wheel.OnWheelChangedListener;
import com.caltetix.views.wheel.WheelView;
import com.caltetix.views.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProvinceCityAreaDialog {

	private static final String TAG = "ProvinceCityAreaDialog";

	private Context context;
	private Button btnConfirm, btnCancel;
	private ViewGroup dialogView;
	/**
	 * Receives the six strings (code and name for province, city and area) when confirm succeeds.
	 */
	private ProvinceCityAreaConfirmListener confirmListeners;
	private WheelView wvProvince, wvCity, wvArea;
	private Dialog dialog;
	private String title;
	private TextView tvTitle;

	/**
	 * These lists hold the items currently on each wheel, so wheel indexes map into them; they
	 * stay empty until the background load finishes, and noticeConfirm relies on that.
	 */
	private List<TextValuePair<String>> provinceList = new ArrayList<TextValuePair<String>>();
	private List<TextValuePair<String>> cityList = new ArrayList<TextValuePair<String>>();
	private List<TextValuePair<String>> areaList = new ArrayList<TextValuePair<String>>();

	private GeoData geoData;
	/**
	 * The default codes are set to null once matched, so a later wheel change selects index 0
	 * instead of reapplying them; an unmatched code stays set and is tried again at the next
	 * reload of its level.
	 */
	private String defaultProvinceCode;
	private String defaultCityCode;
	private String defaultAreaCode;

	public ProvinceCityAreaDialog(Context context, String title,
			ProvinceCityAreaConfirmListener confirmListener,
			String defaultProvinceCode, String defaultCityCode,
			String defaultAreaCode) {
		this.context = context;
		// Created here, but its data is loaded only by AsyncLoadGeoData, which show() starts.
		this.geoData = new GeoData(context);
		this.confirmListeners = confirmListener;
		this.title = title;
		this.defaultProvinceCode = defaultProvinceCode;
		this.defaultCityCode = defaultCityCode;
		this.defaultAreaCode = defaultAreaCode;

		dialog = new Dialog(context, R.style.mask_dialog);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		// Same window setup as the other dialogs: bottom gravity, with only the dim-behind flag
		// cleared.
		wlp.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setAttributes(wlp);
		
		initView();

		dialog.setContentView(dialogView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	private void initView() {
		dialogView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.dialog_province_city_area, null);
		btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
		wvProvince = (WheelView) dialogView.findViewById(R.id.province);
		wvCity = (WheelView) dialogView.findViewById(R.id.city);
		wvArea = (WheelView) dialogView.findViewById(R.id.area);
		btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		tvTitle = (TextView) dialogView.findViewById(cn.sharesdk.R.id.title);
		tvTitle.setText(title);
		wvProvince.setVisibleItems(7);
		wvCity.setVisibleItems(7);
		wvArea.setVisibleItems(7);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open when noticeConfirm returns false, which happens while the
				// lists are still loading.
				if (noticeConfirm()) {
					dialog.dismiss();
				}
			}
		});

		// One listener serves both the province and city wheels and tells them apart by reference;
		// the area wheel gets no listener because nothing depends on it.
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanging(WheelView wheel, int oldValue, int newValue) {

			}

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (oldValue == newValue) {
					return;
				}
				if (wheel == wvProvince) {
					try {
						TextValuePair<String> province = provinceList
								.get(wvProvince.getCurrentItem());
						// Reloading cities also reloads areas through updateCityUI, so both lower
						// wheels are rebuilt.
						updateCityUI(province.getValue());
					} catch (Exception e) {
						Log.e(TAG, "获取市数据出错", e);
						Toast.makeText(context, "获取省市区数据出错", Toast.LENGTH_SHORT)
								.show();
					}

				} else if (wheel == wvCity) {
					try {
						TextValuePair<String> city = cityList.get(wvCity
								.getCurrentItem());
						updateAreaUI(city.getValue());
					} catch (Exception e) {
						Log.e(TAG, "获取区数据出错", e);
						Toast.makeText(context, "获取省市区数据出错", Toast.LENGTH_SHORT)
								.show();
					}

				}
			}
		};

		wvProvince.addChangingListener(wheelListener);
		wvCity.addChangingListener(wheelListener);
	}

	private boolean noticeConfirm() {
		boolean ret = true;
		// Any empty list means loading has not finished, for example a tap on confirm before
		// onPostExecute has run.
		if (provinceList.size() == 0 || cityList.size() == 0
				|| areaList.size() == 0) {
			ret = false;
			Toast.makeText(context, "正在加载数据，请稍候...", Toast.LENGTH_LONG).show();

		} else {
			// The wheel indexes are read again for each lookup; after loading, each wheel's
			// adapter comes from the matching list, so the indexes stay in range.
			String strProvinceCode = provinceList.get(
					wvProvince.getCurrentItem()).getValue();
			String strProvinceName = provinceList.get(
					wvProvince.getCurrentItem()).getText();
			String strCityCode = cityList.get(wvCity.getCurrentItem())
					.getValue();
			String strCityName = cityList.get(wvCity.getCurrentItem()).getText();
			String strAreaCode = areaList.get(wvArea.getCurrentItem())
					.getValue();
			String strAreaName = areaList.get(wvArea.getCurrentItem())
					.getText();

			confirmListeners.onConfirm(strProvinceCode, strProvinceName,
					strCityCode, strCityName, strAreaCode, strAreaName);
		}

		return ret;
	}

	public void show() {
		dialog.show();
		
		Window window = dialog.getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int iWidth = display.getWidth();
        lp.width = iWidth;
        dialog.getWindow().setAttributes(lp);

		// A one-item placeholder keeps each wheel showing something while GeoData loads.
		ArrayWheelAdapter<Object> provinceAdapter = new ArrayWheelAdapter<Object>(
				this.context, new String[] { "正在加载" });
		provinceAdapter.setItemResource(R.layout.item_wheel_view);
		provinceAdapter.setItemTextResource(R.id.text_view);

		ArrayWheelAdapter<Object> cityAdapter = new ArrayWheelAdapter<Object>(
				this.context, new String[] { "正在加载" });
		cityAdapter.setItemResource(R.layout.item_wheel_view);
		cityAdapter.setItemTextResource(R.id.text_view);

		ArrayWheelAdapter<Object> areaAdapter = new ArrayWheelAdapter<Object>(
				this.context, new String[] { "正在加载" });
		areaAdapter.setItemResource(R.layout.item_wheel_view);
		areaAdapter.setItemTextResource(R.id.text_view);

		wvProvince.setViewAdapter(provinceAdapter);
		wvCity.setViewAdapter(cityAdapter);
		wvArea.setViewAdapter(areaAdapter);

		// Reset to index 0 so each wheel shows its placeholder and has no stale selection from an
		// earlier show().
		wvProvince.setCurrentItem(0, false, false);
		wvCity.setCurrentItem(0, false, false);
		wvArea.setCurrentItem(0, false, false);

		AsyncLoadGeoData asyncLoad = new AsyncLoadGeoData();
		// The Integer argument is not read by doInBackground.
		asyncLoad.execute(0);
	}

	/**
	 * Runs on the UI thread after loading; an empty province list makes provinceList.get(0) throw,
	 * and onPostExecute handles that exception.
	 */
	private void updateProvinceUI() throws Exception {
		int iProvinceIndex = 0;

		provinceList = geoData.getProvinceList();

		// Example: if the default code equals the third province's value, iProvinceIndex becomes 2
		// and the default is cleared; with no match the wheel starts at 0.
		if (!StringUtil.isNullOrWhiteSpace(defaultProvinceCode)) {
			int index = 0;
			for (TextValuePair<String> item : provinceList) {
				if (defaultProvinceCode.equals(item.getValue())) {
					iProvinceIndex = index;
					defaultProvinceCode = null;
					break;
				}
				index++;
			}
		}

		ArrayWheelAdapter<Object> provinceAdapter = new ArrayWheelAdapter<Object>(
				this.context, provinceList.toArray());
		provinceAdapter.setItemResource(R.layout.item_wheel_view);
		provinceAdapter.setItemTextResource(R.id.text_view);

		wvProvince.setViewAdapter(provinceAdapter);
		wvProvince.setCurrentItem(iProvinceIndex, false, false);

		// Continues the cascade with the selected province's code, so the city and area wheels
		// load within the same call.
		updateCityUI(provinceList.get(iProvinceIndex).getValue());
	}

	private void updateCityUI(String provinceCode) throws Exception {
		int iCityIndex = 0;
		cityList = geoData.getCityList(provinceCode);

		if (!StringUtil.isNullOrWhiteSpace(defaultCityCode)) {
			int index = 0;
			for (TextValuePair<String> item : cityList) {
				if (defaultCityCode.equals(item.getValue())) {
					iCityIndex = index;
					defaultCityCode = null;
					break;
				}
				index++;
			}
		}

		ArrayWheelAdapter<Object> cityAdapter = new ArrayWheelAdapter<Object>(
				this.context, cityList.toArray());
		cityAdapter.setItemResource(R.layout.item_wheel_view);
		cityAdapter.setItemTextResource(R.id.text_view);

		wvCity.setViewAdapter(cityAdapter);
		wvCity.setCurrentItem(iCityIndex, false, false);

		// Loads the areas for the selected city; an empty city list throws here before the area
		// wheel changes.
		updateAreaUI(cityList.get(iCityIndex).getValue());
	}

	private void updateAreaUI(String cityCode) throws Exception {
		int iAreaIndex = 0;
		areaList = geoData.getAreaList(cityCode);

		if (!StringUtil.isNullOrWhiteSpace(defaultAreaCode)) {
			int index = 0;
			for (TextValuePair<String> item : areaList) {
				if (defaultAreaCode.equals(item.getValue())) {
					iAreaIndex = index;
					defaultAreaCode = null;
					break;
				}
				index++;
			}
		}

		ArrayWheelAdapter<Object> areaAdapter = new ArrayWheelAdapter<Object>(
				this.context, areaList.toArray());
		areaAdapter.setItemResource(R.layout.item_wheel_view);
		areaAdapter.setItemTextResource(R.id.text_view);

		wvArea.setViewAdapter(areaAdapter);
		// The area level is the last step of the cascade, so nothing else reloads here.
		wvArea.setCurrentItem(iAreaIndex, false, false);
	}

	protected class AsyncLoadGeoData extends
			AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			// The Boolean result is handed to onPostExecute, which calls updateProvinceUI whatever
			// the result.
			return geoData.loadGeoData();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// onPostExecute runs on the UI thread, so the wheels can be updated here.
				updateProvinceUI();
			} catch (Exception e) {
				Log.e(TAG, "获取省数据出错", e);
				// If loading or building the province level fails, the dialog closes instead of
				// staying on placeholders.
				dialog.dismiss();
				Toast.makeText(context, "获取省市区数据出错", Toast.LENGTH_SHORT)
						.show();
			}

		}

		@Override
		protected void onCancelled() {
			Log.d(TAG, "onCancelled() called");

		}
	}
}
