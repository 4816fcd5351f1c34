/*
 * Lets the user choose a bank branch for the bank, province and city passed in the intent,
 * returning its name as the activity result. Branches stored locally are loaded on a background
 * thread and shown at once. Meanwhile a background step builds an exclude list from the same
 * criteria and sends it to the server on the UI thread. A non-empty reply triggers a reload from
 * the database, and typing filters the last loaded list in memory by substring.
 */
package com.caltetix.activity.rent;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.caltetix.BLL.SystemService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.adapter.BranchListAdapter;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.entitys.BankBranch;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.wap.android.R;

import java.util.ArrayList;
import java.util.List;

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
public class SelectSubbranchActivity extends BaseActivity {
	private static final String TAG = "SelectSubbranchActivity";

	@ViewById
	ListView listviewCell;
	@ViewById
	EditText editTextSearchName;
	@ViewById
	RelativeLayout relativeLayoutWaiting;
	@ViewById
	LinearLayout linearLayoutNoRecord;
	
	/**
	 * Defaults to 0 when the caller passes no bankId.
	 */
	private int bankId;
	private String provinceCode;
	private String cityCode;
	
	/**
	 * Full list from the last database read; null until the first read finishes, and the source
	 * every text filter runs against.
	 */
	private List<BankBranch> bankBranchList;
	
	private DBHelper dbHelper;
	private BranchListAdapter adapter;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subbranch);
		ExitApplication.getInstance().addActivity(this);
		dbHelper = getHelper();
		
		Intent intent = getIntent();
		bankId = intent.getIntExtra("bankId", 0);
		provinceCode = intent.getStringExtra("provinceCode");
		cityCode = intent.getStringExtra("cityCode");
		
		editTextSearchName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				sortBranchListBySearchName();
			}
		});
		
		
		// Both run in the background independently, so the local list and the network reply can
		// arrive in either order.
		getSubbranchListFromDb();
		getExcludeBranchList();
	}
	
	@Background
	void getExcludeBranchList() {
		JSONArray excludeList = SystemService.getExcludeBranchList(dbHelper, bankId, provinceCode, cityCode);
		doGetSubbranchFromNet(excludeList);
	}
	
	@UiThread
	void doGetSubbranchFromNet(JSONArray excludeList) {
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "general/getbankbranchlist.htm",
				myHttpLisenter);
		httpRequest.addParam("bankId", bankId);
		// The whole array travels as one string parameter holding its JSON text.
		httpRequest.addParam("excludeList", excludeList.toString());
		httpRequest.addParam("provinceCode", provinceCode);
		httpRequest.addParam("cityCode", cityCode);
		httpRequest.start();
	}
	
	
	@Background
	void getSubbranchListFromDb() {
		bankBranchList = SystemService.getBankBranchListFromDb(dbHelper, bankId, provinceCode, cityCode);
		updateBranchList(bankBranchList);
	}
	
	private void sortBranchListBySearchName() {
		// Text typed before the first database read finishes is not applied until the next edit or
		// an empty network reply.
		if (bankBranchList == null) {
			return;
		}
		String searchName = editTextSearchName.getText().toString();
		List<BankBranch> list = new ArrayList<BankBranch>();
		
		if (!StringUtil.isNullOrWhiteSpace(searchName)) {
			for (BankBranch item : bankBranchList) {
				// Case-sensitive substring match, e.g. "Road" matches "East Road Branch" but
				// "road" does not.
				if (item.getBranchName().contains(searchName)) {
					list.add(item);
				}
			}
			// An empty match list is passed on too, so updateBranchList can hide the rows and show
			// the no-record view.
			updateBranchList(list);
		} else {
			updateBranchList(bankBranchList);
		}
	}
	

	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		try {
			JSONObject responseData = data.getJSONObject("data");// 获取返回的JSON对象
			List<BankBranch> branchList = SystemService.parseBranchList(dbHelper, responseData.getJSONArray("branchList"));
			// The response is not shown directly. When it is non-empty, the list is reread from
			// the database. An empty reply ends the waiting and filters the current list again.
			if (branchList.size() > 0) {
				// The reload replaces bankBranchList and shows it unfiltered, whatever is in the
				// search box.
				getSubbranchListFromDb();
			} else {
				relativeLayoutWaiting.setVisibility(View.GONE);
				sortBranchListBySearchName();
			}
		} catch (Exception e) {
			Log.w(TAG,
					String.format("doOnNetworkSuccess failed: %s", e.getMessage()));
		}
	}
	
	@UiThread
	void updateBranchList(List<BankBranch> branchList) {
		// An empty list hides the rows, and shows the no-record view once the waiting view is gone.
		if (branchList.size() != 0) {
			listviewCell.setVisibility(View.VISIBLE);
			// Any non-empty list ends the waiting state.
			relativeLayoutWaiting.setVisibility(View.GONE);
			linearLayoutNoRecord.setVisibility(View.GONE);
			adapter = new BranchListAdapter(this, R.layout.item_branch_list_view, branchList);
			listviewCell.setAdapter(adapter);
		} else {
			listviewCell.setVisibility(View.GONE);
			// While the waiting view is still showing, an empty list displays neither rows nor the
			// no-record view, so an empty local database shows no no-record view before the server
			// replies.
			if (relativeLayoutWaiting.getVisibility() == View.GONE) {
				linearLayoutNoRecord.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@ItemClick(R.id.listviewCell)
	void selectBranch(BankBranch selectedBranch) {
		Intent intent = new Intent();
		// Only the branch name goes back to the caller; no id or code is returned.
		intent.putExtra("branchName", selectedBranch.getBranchName());
		
		setResult(BaseActivity.RESULT_OK, intent);
		finish();
	}
	
	@Click(R.id.btnCancel)
	void cancleActivity() {
		finish();
	}


}
