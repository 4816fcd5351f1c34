/*
 * Lets the user pick a residential cell by typing a name or, at startup, by the device's last
 * network location. It returns the chosen cell's name, province, city, area and address to the
 * caller as the activity result. Each edit aborts the pending request, then looks the text up in a
 * shared map of earlier results, and only a miss goes to the server. Server replies are parsed on
 * a background thread, stored in the map under the search name the server echoes back, then shown
 * in the list on the UI thread.
 */
package com.caltetix.activity.rent;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltetix.BLL.SystemService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.adapter.CellListAdapter;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.entity.CellListItem;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.wap.android.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity
public class SearchActivity extends BaseActivity {
	private static String TAG = "SearchActivity";
	
	/**
	 * Milliseconds timestamp set each time a request is started, by either the typed or the
	 * location search.
	 */
	private long lastRequestTime = 0;
	/**
	 * Replaced on every cache miss, so the abort in the text watcher reaches only the most
	 * recently started request.
	 */
	private SuffixHttpHelper httpRequest;
	
	// cell lists already fetched, keyed by search name
	private Map<String, List<CellListItem>> map = Collections.synchronizedMap(new HashMap<String, List<CellListItem>>()); 
	
	@ViewById
	TextView editTextCellName;
	
	
	@ViewById
	ListView listviewCell;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_search);
		ExitApplication.getInstance().addActivity(this);
		
		// This first helper carries only the location parameters added below; each typed search
		// builds a fresh helper of its own.
		httpRequest = new SuffixHttpHelper(this, "general/getcelllist.htm",
				myHttpLisenter);
		
		editTextCellName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cancels the in-flight request before the text changes; afterTextChanged then
				// serves or requests the new text.
				if (httpRequest != null) {
					httpRequest.abort();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				doGetCellList(s);
			}
		});
		
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  
		// Only the network provider's cached fix is read and no updates are requested; without a
		// fix no location search runs and the list stays empty until the user types.
		Location location =  locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if(location != null) {
			 final double latitude = location.getLatitude();  
		     final double longitude = location.getLongitude();  
		     doGetCellList(longitude, latitude);
		}
	}
	
	private void doGetCellList(Editable s) {
		if (s != null) {
			// The key is the exact text, so "abc" and "abc " are separate entries, and the empty
			// string is cached like any other search.
			if (map.containsKey(s.toString())) {
				List<CellListItem> cellList = map.get(s.toString());
				updateCellListUi(cellList, s.toString());
			} else {
				lastRequestTime = System.currentTimeMillis();
				httpRequest = new SuffixHttpHelper(this, "general/getcelllist.htm", myHttpLisenter);
				httpRequest.addParam("cellName", s.toString());
				httpRequest.start();
			}
		}
	}
	
	/**
	 * Reuses the helper built in onCreate, so it relies on running before a typed search replaces
	 * httpRequest.
	 */
	private void doGetCellList(double gpsLongitude, double gpsLatitude) {
		lastRequestTime = System.currentTimeMillis();
		httpRequest.addParam("gpsLongitude", gpsLongitude);
		httpRequest.addParam("gpsLatitude", gpsLatitude);
		httpRequest.start();
	}
	
	
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		try {
			JSONObject responseData = data.getJSONObject("data");// 获取返回的JSON对象
			JSONArray cellListArray = responseData.getJSONArray("cellList");
			// The echoed name, not the current text, becomes the cache key and is displayed, so a
			// late reply for an older query still replaces the list.
			String searchName = responseData.getString("searchCellName");
			getCellList(searchName, cellListArray);
			
		} catch (Exception e) {
			Log.w(TAG,
					String.format("doOnNetworkSuccess failed: %s", e.getMessage()));
		}
	}
	
	/**
	 * Runs off the UI thread; the map is synchronized because it is written here and read from the
	 * text watcher on the UI thread.
	 */
	@Background
	void getCellList(String searchName,final JSONArray jsonArray) {
		final List<CellListItem> cellList = SystemService.parseCellList(this, searchName, jsonArray);
		
		if (!StringUtil.isNullOrWhiteSpace(searchName)) {
			// The typed name becomes its own first row so the user can choose the exact text;
			// selectCell depends on this row sitting at position 0.
			cellList.add(0, new CellListItem(searchName));
		}
		
		map.put(searchName, cellList);
		updateCellListUi(cellList, searchName);
	}

	
	@UiThread
	void updateCellListUi(List<CellListItem> cellList, String searchName) {
		ArrayAdapter<CellListItem> adapter = new CellListAdapter(this, R.layout.item_cell_list_view, cellList);
		listviewCell.setAdapter(adapter);
	}
	
	@ItemClick(R.id.listviewCell)
	void selectCell(CellListItem selectedCell) {
		Intent intent = new Intent();
		// Identity check against row 0: the search-name row returns the typed text as the cell
		// name, while a blank search name, as in a location search, falls back to the cell's own
		// name.
		if (selectedCell == listviewCell.getItemAtPosition(0) && !StringUtil.isNullOrWhiteSpace(selectedCell.getSearchCellName())) {
			intent.putExtra("cellName", selectedCell.getSearchCellName());
		} else {
			intent.putExtra("cellName", selectedCell.getCellName());
		}
		intent.putExtra("provinceName", selectedCell.getProvinceName());
		intent.putExtra("provinceCode", selectedCell.getProvinceCode());
		intent.putExtra("cityName", selectedCell.getCityName());
		intent.putExtra("cityCode", selectedCell.getCityCode());
		intent.putExtra("areaName", selectedCell.getAreaName());
		intent.putExtra("areaCode", selectedCell.getAreaCode());
		intent.putExtra("address", selectedCell.getAddress());
		
		setResult(BaseActivity.RESULT_OK, intent);
		finish();
	}
	
	@Click(R.id.btnCancel)
	void cancleActivity() {
		finish();
	}
	
	@Click(R.id.btn_deleteName)
    void deleteInput(){
		// Clearing the text fires the watcher, so the empty string is looked up or requested like
		// any other search.
		editTextCellName.setText("");
	}


}
