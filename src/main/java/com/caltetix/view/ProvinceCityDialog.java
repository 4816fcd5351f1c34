/*
 * Shows a bottom-anchored dialog with two linked wheels for choosing a province and a city in it,
 * then reports both codes and names to registered listeners. show() fills the wheels with a single
 * loading row and starts AsyncLoadGeoData; its onPostExecute calls updateProvinceUI, which fills
 * the province wheel and calls updateCityUI with the value of the chosen province. Scrolling the
 * province wheel reloads the cities; the city wheel has no change listener. Confirm reads
 * provinceList and cityList at the wheels' current indexes.
 */
package com.caltetix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.marsbase.entitys.TextValuePair;
import com.caltetix.listener.ProvinceCityConfirmListener;
import com.caltetix.views.wheel.OnWheelChangedListener;
import com.caltetix.views.wheel.WheelView;
import com.caltetix.views.wheel.adapters.ArrayWheelAdapter;
import com.caltetix.wap.android.R;

import java.util.ArrayList;
import java.util.List;

public class ProvinceCityDialog {

	private static final String TAG = "ProvinceCityDialog";
	private Context context;
	private Dialog dialog;
	private LinearLayout dialogView;
	private TextView txtTitle;
	private Button btnConfirm;
	private WheelView wvProvince;
	private WheelView wvCity;
	/**
	 * Called in the order they were added; duplicates are called once per addition.
	 */
	private List<ProvinceCityConfirmListener> confirmListeners = new ArrayList<ProvinceCityConfirmListener>();
	/**
	 * Preselection codes from show(); each becomes null after its first match, so reloads caused
	 * by scrolling start at index 0.
	 */
	private String defaultProvinceCode;
	private String defaultCityCode;
	private GeoData geoData;
	/**
	 * Replaced on each load; empty until the first load finishes, which noticeConfirm uses to
	 * refuse confirming.
	 */
	private List<TextValuePair<String>> provinceList = new ArrayList<TextValuePair<String>>();
	private List<TextValuePair<String>> cityList = new ArrayList<TextValuePair<String>>();
	
	/**
	 * 构造函数
	 * @param context：上下文
	 */
	public ProvinceCityDialog(Context context)
	{
		this.context = context;
		this.geoData = new GeoData(context);
		dialog = new Dialog(context, R.style.mask_dialog);
		Window window = dialog.getWindow(); 
		WindowManager.LayoutParams wlp = window.getAttributes();  
		// Bottom gravity and no dimming of the content behind the dialog.
		wlp.gravity = Gravity.BOTTOM; 
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		// Must precede setContentView, since initView creates dialogView.
		initView();
		dialog.setContentView(dialogView, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)); 
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}


	/**
	 * 初始化选择控件
	 */
	private void initView()
	{
		dialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_old_province_city, null);
		txtTitle = (TextView) dialogView.findViewById(R.id.title);
		btnConfirm =(Button) dialogView.findViewById(R.id.btnConfirm);
		wvProvince = (WheelView) dialogView.findViewById(R.id.province);
		wvCity = (WheelView) dialogView.findViewById(R.id.city);
		wvProvince.setVisibleItems(7);
		wvCity.setVisibleItems(7);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			// The dialog closes only after listeners were notified.
    			if(noticeConfirm()) {
    				dialog.dismiss();
    			}
    		}
    	});
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) 
			{
				if (oldValue != newValue)
				{
					// Only the province wheel has this listener, so selecting a new province
					// rebuilds the city wheel, preselecting defaultCityCode only if it is still
					// unmatched.
					if (wheel == wvProvince)
					{
						try {
							// The wheel index is used directly on provinceList; on an empty list
							// get throws and the catch shows a toast.
							TextValuePair<String> province = provinceList.get(wvProvince.getCurrentItem());
							updateCityUI(province.getValue());
						} catch (Exception e) {
							Log.e(TAG, "获取市数据出错", e);
							Toast.makeText(context, "获取省市区数据出错", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onChanging(WheelView wheel, int oldValue, int newValue) 
			{
				// 滚动中的事件
			}
		};
		wvProvince.addChangingListener(listener);
	}

	/**
	 * 通报确认事件注册
	 */
	private boolean noticeConfirm() {
		// Both lists must be non-empty; otherwise a loading toast shows and false keeps the dialog
		// open.
		if (provinceList.size() != 0 && cityList.size() != 0)
		{
			// Code and name come from one entry, e.g. city wheel at 0 over [C1, C2] yields C1's
			// value and text.
			String strProvinceCode = provinceList.get(wvProvince.getCurrentItem()).getValue();
			String strProvinceName = provinceList.get(wvProvince.getCurrentItem()).getText();
			String strCityCode = cityList.get(wvCity.getCurrentItem()).getValue();
			String strCityName = cityList.get(wvCity.getCurrentItem()).getText();
			for(ProvinceCityConfirmListener item : confirmListeners) {
				item.onConfirm(strProvinceCode, strProvinceName, strCityCode, strCityName);
			}
			return true;
		}
		else
		{
			Toast.makeText(context, "正在加载数据，请稍候...", Toast.LENGTH_LONG).show();
		}
		return false;
	}
	
	/**
	 * 添加确认点击事件监听器
	 * @param listener：监听器
	 */
	public void addConfirmListener(ProvinceCityConfirmListener listener) {
		confirmListeners.add(listener);
	}
	
	/**
	 * 显示选择控件
	 * @param defaultProvinceCode：默认省份代码，为空时默认选择第一个
	 * @param defaultCityCode：默认城市代码，为空时默认选择第一个
	 * @param txtTitle：显示标题
	 */
	@SuppressWarnings("deprecation")
	public void show(String defaultProvinceCode, String defaultCityCode, String txtTitle)
	{
		// Width is set after showing, to the display width read with the deprecated getWidth.
		dialog.show();

		Window window = dialog.getWindow(); 
		WindowManager wm = window.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		int iWidth = display.getWidth();
		lp.width = iWidth; // 设置控件宽度为屏幕宽度
		dialog.getWindow().setAttributes(lp);
		
		this.defaultProvinceCode = defaultProvinceCode;
		this.defaultCityCode = defaultCityCode;
		// A blank title keeps whatever the view already shows.
		if(!StringUtil.isNullOrWhiteSpace(txtTitle)) this.txtTitle.setText(txtTitle);
		// Placeholder adapters hold one loading row each; the backing lists keep earlier contents.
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
        // A fresh task each time, as an AsyncTask runs only once.
        AsyncLoadGeoData asyncLoad = new AsyncLoadGeoData();
        asyncLoad.execute(0);
	}
	
	/**
	 * 异步加载省市区数据
	 */
	protected class AsyncLoadGeoData extends AsyncTask<Integer, Integer, Boolean> {
		
    	@Override
        protected void onPreExecute() {
        }
    	
        @Override
		protected Boolean doInBackground(Integer... params) {
        	// Executes on a background thread; its result is ignored by onPostExecute.
        	return geoData.loadGeoData();
		}

		@Override
        protected void onProgressUpdate(Integer... progress) {
		}

        @Override
        protected void onPostExecute(Boolean result) {
        	// Runs on the UI thread; a failure in either level, such as an empty province or city
        	// list, closes the dialog.
        	try {
				updateProvinceUI();
			} catch (Exception e) {
				Log.e(TAG, "获取省数据出错", e);
				dialog.dismiss();
				Toast.makeText(context, "获取省市区数据出错", Toast.LENGTH_SHORT).show();
			}
        }

        @Override
        protected void onCancelled() {
        	Log.d(TAG, "onCancelled() called");
        }
    }
    
	/**
	 * 更新省份列表UI
	 * @throws Exception
	 */
	private void updateProvinceUI() throws Exception
	{
		int iProvinceIndex = 0;
		provinceList = this.geoData.getProvinceList();
		// Finds the first province whose value equals the default; e.g. "P3" over [P1, P2, P3]
		// gives index 2, while no match leaves index 0 and keeps the default for later.
		if(!StringUtil.isNullOrWhiteSpace(defaultProvinceCode)) {
			int index = 0;
			for(TextValuePair<String> item : provinceList) {
				if(defaultProvinceCode.equals(item.getValue())) {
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
		// get(0) throws when provinceList is empty, and the exception reaches onPostExecute.
		updateCityUI(provinceList.get(iProvinceIndex).getValue());
	}

	/**
	 * 更新城市列表UI
	 * @param province：选择的省份
	 * @throws Exception
	 */
	private void updateCityUI(String province) throws Exception
	{
		int iCityIndex = 0;
		cityList = this.geoData.getCityList(province);
		// Same lookup as for provinces; a city default that never matches stays set and may match
		// after a later province change.
		if(!StringUtil.isNullOrWhiteSpace(defaultCityCode)) {
			int index = 0;
			for(TextValuePair<String> item : cityList) {
				if(defaultCityCode.equals(item.getValue())) {
					iCityIndex = index;
					defaultCityCode = null;
					break;
				}
				index++;
			}
		}
		ArrayWheelAdapter<Object> cityAdapter = new ArrayWheelAdapter<Object>(context, cityList.toArray());
		cityAdapter.setItemResource(R.layout.item_wheel_view);
		cityAdapter.setItemTextResource(R.id.text_view);
		wvCity.setViewAdapter(cityAdapter);
		// Last level; no further wheel depends on the city.
		wvCity.setCurrentItem(iCityIndex, false, false);
	}
}
