/*
 * Shows a bottom-anchored, full-width dialog with two wheels for picking a province and then a
 * city, and reports the picked codes and names to the registered listeners on confirm. The
 * constructor builds the dialog and wires the buttons and the province wheel. show() fills both
 * wheels with a loading placeholder and starts an AsyncTask that loads geographic data off the UI
 * thread. When the load finishes, updateProvinceUI fills the province wheel and cascades into
 * updateCityUI, and each later province change refills the city wheel. provinceList and cityList
 * stay empty until that load succeeds, which is what noticeConfirm checks before reading them.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetix.listener.ProvinceCityConfirmListener;
import com.caltetix.mars.R;
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.marsbase.entitys.TextValuePair;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.views.wheel.OnWheelChangedListener;
import com.caltetix.views.wheel.WheelView;
import com.caltetix.views.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市选择对话框
 */
public class ProvinceCityDialog {
	private static final String TAG = "ProvinceCityDialog";
	/**
	 * Listeners notified in list order by noticeConfirm; the constructor adds its one listener
	 * here.
	 */
	private List<ProvinceCityConfirmListener> confirmListeners = new ArrayList<ProvinceCityConfirmListener>();

	private Context context;

	private ViewGroup dialogView;
	private Dialog dialog;

	/**
	 * Both lists are replaced wholesale by geoData results, and wheel positions index straight
	 * into them, so list and adapter must always be rebuilt together.
	 */
	private List<TextValuePair<String>> provinceList = new ArrayList<TextValuePair<String>>();
	private List<TextValuePair<String>> cityList = new ArrayList<TextValuePair<String>>();

	private Button btnCancel;
	private Button btnConfirm;
	private WheelView wvProvince;
	private WheelView wvCity;
	private TextView tvTitle;
	private GeoData geoData;

	/**
	 * Initial selection codes. Each is set to null the first time it matches, so later refills
	 * start at index 0 instead of jumping back to the default.
	 */
	private String defaultProvinceCode;
	private String defaultCityCode;

	public ProvinceCityDialog(Context context, String defaultProvinceCode, String defaultCityCode,
			ProvinceCityConfirmListener confirmListener) {
		super();
		this.context = context;
		this.defaultProvinceCode = defaultProvinceCode;
		this.defaultCityCode = defaultCityCode;
		this.confirmListeners.add(confirmListener);
		geoData = new GeoData(context);
		// 创建dialog
		dialog = new Dialog(context, R.style.mask_dialog);

		// 设置dialog参数
		setDialogParams();

		// 初始化views
		initView();

		// Runs after initView because dialogView is only inflated there; the inflate used a null
		// parent, so these params decide the layout.
		dialog.setContentView(dialogView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 设置Dialog的显示位置
	 */
	private void setDialogParams() {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		// Clears the dim flag so the screen behind the bottom sheet is not darkened.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
	}

	/**
	 * 初始化Dialog内的控件
	 */
	private void initView() {
		findView();

		tvTitle.setText(R.string.contract_type);
		wvProvince.setVisibleItems(7);
		wvCity.setVisibleItems(7);

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog stays open when noticeConfirm returns false, i.e. while data is still
				// loading.
				if (noticeConfirm()) {
					dialog.dismiss();
				}
			}
		});

		OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {

			@Override
			public void onChanging(WheelView wheel, int oldValue, int newValue) {
			}

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (oldValue != newValue) {
					if (wheel == wvProvince) {
						try {
							// Reads the new province by wheel index and refills the city wheel. If
							// getCityList throws, cityList keeps its previous contents and only a
							// log entry and toast result.
							TextValuePair<String> province = provinceList.get(wvProvince.getCurrentItem());
							updateCityUI(province.getValue());
						} catch (Exception e) {
							Log.e(TAG, "获取市数据出错", e);
							Toast.makeText(context, "获取省市区数据出错", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		};
		// Only the province wheel is watched; city changes are read directly at confirm time.
		wvProvince.addChangingListener(wheelChangedListener);
	}

	/**
	 * 将Dialog控件与变量绑定
	 */
	private void findView() {
		dialogView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.dialog_province_city, null);
		btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
		wvProvince = (WheelView) dialogView.findViewById(R.id.province);
		wvCity = (WheelView) dialogView.findViewById(R.id.city);
		btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		tvTitle = (TextView) dialogView.findViewById(cn.sharesdk.R.id.title);
	}

	private boolean noticeConfirm() {
		// Before the async load completes the lists are empty while the wheels show a placeholder
		// at index 0, so reading them by wheel index would throw.
		if (provinceList.size() == 0 || cityList.size() == 0) {
			Toast.makeText(context, "正在加载数据，请稍候...", Toast.LENGTH_LONG).show();
			return false;
		}
		// 获取选定内容
		String strProvinceCode = provinceList.get(wvProvince.getCurrentItem()).getValue();
		String strProvinceName = provinceList.get(wvProvince.getCurrentItem()).getText();
		String strCityCode = cityList.get(wvCity.getCurrentItem()).getValue();
		String strCityName = cityList.get(wvCity.getCurrentItem()).getText();
		
		// Every registered listener receives the same four values.
		for (ProvinceCityConfirmListener item : confirmListeners) {
			item.onConfirm(strProvinceCode, strProvinceName, strCityCode, strCityName);
		}
		return true;
	}

	/**
	 * 显示dialog并加载数据
	 */
	public void show() {
		dialog.show();

		setDialogWidth();

		// Placeholder adapters give each wheel one valid item at index 0 while the real data
		// loads.
		ArrayWheelAdapter<Object> provinceAdapter = new ArrayWheelAdapter<Object>(context, new String[]{"正在加载"});
		provinceAdapter.setItemResource(R.layout.item_wheel_view);
		provinceAdapter.setItemTextResource(R.id.text_view);
		ArrayWheelAdapter<Object> cityAdapter = new ArrayWheelAdapter<Object>(context, new String[]{"正在加载"});
		cityAdapter.setItemResource(R.layout.item_wheel_view);
		cityAdapter.setItemTextResource(R.id.text_view);
		wvProvince.setViewAdapter(provinceAdapter);
		wvCity.setViewAdapter(cityAdapter);
		wvProvince.setCurrentItem(0, false, false);
		wvCity.setCurrentItem(0, false, false);

		AsyncLoadGeoData asyncLoad = new AsyncLoadGeoData();
		// The argument is ignored by doInBackground; each call to show() starts a fresh load.
		asyncLoad.execute(0);
	}

	/**
	 * 设置Dialog的显示长度 屏幕全宽
	 */
	private void setDialogWidth() {
		Window window = dialog.getWindow();
		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int iWidth = display.getWidth();
		final WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		lp.width = iWidth;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * 更新省份的界面
	 */
	private void updateProvinceUI() throws Exception{
		// Defaults to the first province when there is no default code or none matches; a default
		// matching the third entry gives index 2.
		int iProvinceIndex = 0;
		provinceList = geoData.getProvinceList();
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
		ArrayWheelAdapter<Object> provinceAdapter = new ArrayWheelAdapter<Object>(context, provinceList.toArray());
		provinceAdapter.setItemResource(R.layout.item_wheel_view);
		provinceAdapter.setItemTextResource(R.id.text_view);
		wvProvince.setViewAdapter(provinceAdapter);
		wvProvince.setCurrentItem(iProvinceIndex, false, false);
		// Cascades with the selected province's code so the city wheel matches it. An empty
		// provinceList makes get(0) throw, which onPostExecute catches.
		updateCityUI(provinceList.get(iProvinceIndex).getValue());
	}

	/**
	 * 
	 * 更新市级界面
	 */
	private void updateCityUI(String provinceCode) throws Exception{
		// Same matching as for provinces, against defaultCityCode; with no match the first city is
		// selected.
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
		ArrayWheelAdapter<Object> cityAdapter = new ArrayWheelAdapter<Object>(context,cityList.toArray());
		cityAdapter.setItemResource(R.layout.item_wheel_view);
		cityAdapter.setItemTextResource(R.id.text_view);
		wvCity.setViewAdapter(cityAdapter);
		wvCity.setCurrentItem(iCityIndex, false, false);
	}

	/**
	 * 
	 * 加载省市县数据
	 * 
	 */
	protected class AsyncLoadGeoData extends
			AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Runs on a worker thread. onPostExecute ignores the Boolean result and calls
			// updateProvinceUI regardless.
			return geoData.loadGeoData();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				updateProvinceUI();
			} catch (Exception e) {
				Log.e(TAG, "获取省数据出错", e);
				// A failure while filling the wheels closes the dialog instead of leaving the
				// placeholders visible.
				dialog.dismiss();
				Toast.makeText(context, "获取省市区数据出错", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			Log.d(TAG, "onCancelled() called");
		}
	}

}
