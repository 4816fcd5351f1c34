/*
 * Lists the current user's payee accounts, showing the stored list first and then refreshing it
 * from the server. loadDataFromDb reads the database in the background and
 * updateUserPayeeArrayAdapter fills the list on the UI thread. loadDataFromNetWork gathers payee
 * data from the database and onPostExecute4FromNetWork sends it as excludeList. A successful
 * response is parsed into the database in the background and the list is reloaded from there.
 * Tapping an item opens the detail screen with its autoId, and the add button opens the edit
 * screen without an id, which is add mode.
 */
package com.caltetix.activity.account;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.caltetix.BLL.UserService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.adapter.UserPayeeListAdapter;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.user.UserPayee;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.DragListView;
import com.caltetix.wap.android.R;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_mychargeaccount)
public class MyChargeAccountActivity extends BaseActivity {
	private static final String TAG = "MyChargeAccountActivity";
	private long loggedUserId;
	private DBHelper dbHelper;
	private GeoData geoData;
	
	@ViewById(R.id.listviewAccountList)
	DragListView listView;

	@ViewById
	RelativeLayout relativeLayoutWaiting;
	
	@StringRes(R.string.my_charge_account)
	String myChargeAccount;

	/**
	 * Runs each time the screen becomes visible, so returning from the add or detail screens
	 * reloads both the stored list and the server data.
	 */
	@Override
	public void onStart() {
		super.onStart();

		ExitApplication.getInstance().addActivity(this);
		geoData = GeoData.getInstance(this);
		dbHelper = getHelper();
		loggedUserId = getCurrentUserId();

		setHeaderTitle(myChargeAccount);

		loadDataFromDb();
		loadDataFromNetWork();
	}
	
	@Click(R.id.buttonAddUserPayee)
	protected void toAddUserPayee() {
		Intent intent = new Intent(this, EditChargeAccountActivity_.class);
		startActivity(intent);
	}

	@UiThread
	void updateUserPayeeArrayAdapter(List<UserPayee> userPayeeList) {
		// A null list leaves the waiting indicator showing and the list hidden.
		if (userPayeeList != null) {
			relativeLayoutWaiting.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			ArrayAdapter<UserPayee> adapter = new UserPayeeListAdapter(this,
						R.layout.item_user_payee_list_view, userPayeeList,dbHelper);
			listView.setAdapter(adapter);
		}
	}

	@ItemClick(R.id.listviewAccountList)
	void onListItemClicked(UserPayee userPayee) {
		Intent intent = new Intent(this, CheckChargeAccountActivity_.class);
		intent.putExtra("id", userPayee.getAutoId());
		startActivity(intent);
	}

	@Background
	void loadDataFromDb() {
		List<UserPayee> userPayeeList = UserService.getUserPayeeListFromDb(dbHelper, loggedUserId);
		updateUserPayeeArrayAdapter(userPayeeList);
	}

	@Background
	void loadDataFromNetWork() {
		// Geo data is loaded on the background thread; the same geoData is later passed to the
		// parser of the response.
		geoData.loadGeoData();
		JSONArray jsonArray = UserService.getExcludeUserPayeeData(dbHelper,loggedUserId);
		onPostExecute4FromNetWork(jsonArray);
		// The time stored under login_wap/last_net_request_time_userpayee is taken once the
		// request has been handed to the UI thread, not when the response arrives.
		this.saveDataToSharePreferences("login_wap","last_net_request_time_userpayee",System.currentTimeMillis());
	}

	/**
	 * The request is built and started on the UI thread, carrying the gathered data as the
	 * excludeList parameter.
	 */
	@UiThread
	void onPostExecute4FromNetWork(JSONArray jsonArray) {
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this,"account/getuserpayeelist.htm",myHttpLisenter);
		httpRequest.addParam("excludeList", jsonArray);
		httpRequest.start();
	}
	
	/*
	 * 综合请求回来的数据更新数据库，然后再从数据库中提取数据加载到界面中
	 * 网络访问 -> 综合线程里面更新数据库
	 */
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		// A response without a "data" array is only logged, leaving the list as loaded from the
		// database.
		try {
			JSONArray jsonData = data.getJSONArray("data");
			doInBackground4NetWorkSuccess(jsonData);
		} catch (Exception e) {
			Log.w(TAG, String.format("doOnNetworkSuccess failed:%s",e.getMessage()));
		}
	}
	
	@Background
	void doInBackground4NetWorkSuccess(JSONArray jsonData){
		UserService.parseUserPayeeList2Db(dbHelper, jsonData, loggedUserId,geoData);
		// Reloading after the parse shows what is now stored, through another background read and
		// a UI-thread adapter update.
		loadDataFromDb();
	}

}
