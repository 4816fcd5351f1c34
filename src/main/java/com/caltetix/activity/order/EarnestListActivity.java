/*
 * Shows the current user's earnest-money records from the local database as a list, or an
 * empty-state message when there are none. The query runs off the UI thread each time the activity
 * starts, and its result is handed to a UI-thread method that chooses which view to show.
 */
package com.caltetix.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.adapter.EarnestListAdapter;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.wap.android.R;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public class EarnestListActivity extends BaseActivity {
	
	private DBHelper dbHelper;
	private long userId;
	
	@ViewById(R.id.listviewToDoList)
	ListView earnestListView;
	
	@ViewById
	LinearLayout linearLayoutNoRecord;
	
	@ViewById
	TextView textViewNoRecord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todo_list);
		dbHelper = getHelper();
		userId = getCurrentUserId();
		setHeaderTitle("保证金");
		// The empty-state text is set here because the shared to-do list layout is reused for this
		// screen.
		textViewNoRecord.setText("暂无保证金记录");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart rather than onCreate refreshes the list every time the activity
		// becomes visible again.
		loadEarnestListDataFromDb();
	}
	
	@Background
	void loadEarnestListDataFromDb() {
		// Runs on a background thread; its result reaches the views only through updateListView,
		// which runs on the UI thread.
		List<HashMap<String, Object>> queryList = RentService.getEarnestDataListFromDbExcludeNotPaied(dbHelper, userId);
		updateListView(queryList);
	}
	
	@UiThread
	void updateListView(List<HashMap<String, Object>> earnestList) {
		// On an empty result the list is hidden and the empty-state view is shown instead.
		if(earnestList.size() > 0) {
			linearLayoutNoRecord.setVisibility(View.GONE);
			earnestListView.setVisibility(View.VISIBLE);
			ArrayAdapter<HashMap<String,Object>> adapter = new EarnestListAdapter(EarnestListActivity.this, 
					R.layout.item_earnest_list_view, earnestList);
			earnestListView.setAdapter(adapter);
		} else {
			earnestListView.setVisibility(View.GONE);
			linearLayoutNoRecord.setVisibility(View.VISIBLE);
		}
	}
}
