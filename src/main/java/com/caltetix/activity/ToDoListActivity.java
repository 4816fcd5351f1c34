/*
 * Lists the current user's to-do notices and routes a tapped notice to the screen for its type.
 * The list is reloaded from the database in onStart, so it refreshes each time the screen becomes
 * visible: the query runs on a background thread and updateListView shows the result on the UI
 * thread. After a tap the notice is marked read and this screen closes.
 */
package com.caltetix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.caltetix.BLL.RentService;
import com.caltetix.activity.account.AccountStartHelper;
import com.caltetix.activity.order.OrderStartHelper;
import com.caltetix.adapter.NoticeListAdapter;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.entity.NoticeObject;
import com.caltetix.wap.android.R;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity
public class ToDoListActivity extends BaseActivity {

	private static final String TAG = "ToDoListActivity";

	@StringRes(R.string.to_do)
	String strToDo;

	@ViewById
	ListView listviewToDoList;
	@ViewById
	LinearLayout linearLayoutNoRecord;

	private DBHelper dbHelper;
	private long userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todo_list);
		ExitApplication.getInstance().addActivity(this);
		setHeaderTitle(strToDo);
		dbHelper = getHelper();
		userId = getCurrentUserId();
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadToDoListDataFromDb();
	}

	@Background
	void loadToDoListDataFromDb(){
		List<NoticeObject> resultList = RentService.getToDoListFromDbByUserId(dbHelper,userId);
		updateListView(resultList);
	}

	@UiThread
	void updateListView(List<NoticeObject> resultList){

		// On an empty result nothing is changed, so both views keep the visibility they already
		// had.
		if(resultList.size()>0){
			linearLayoutNoRecord.setVisibility(View.GONE);
			listviewToDoList.setVisibility(View.VISIBLE);
			ArrayAdapter<NoticeObject> arr_adapter = new NoticeListAdapter(this,R.layout.item_todo_list_view,resultList);
			listviewToDoList.setAdapter(arr_adapter);
		}
	}

	@ItemClick(R.id.listviewToDoList)
	void onNoticeItemClick(NoticeObject noticeObject) {

		// Type 1 opens real-name, 2 account state, 3 add photo, 4 modify payee, and any other
		// value the order detail; types 3 and above pass the notice's orderId.
		int type = noticeObject.getType();
		if (type == 1) {
			AccountStartHelper.start(this,AccountStartHelper.RealNameActivity_ID);
		} else if (type == 2) {
			AccountStartHelper.start(this,AccountStartHelper.AccountStateActivity_ID);
		} else if (type == 3){
			Bundle bundle = new Bundle();
			bundle.putLong("orderId", noticeObject.getOrderId());
			OrderStartHelper.start(this,OrderStartHelper.AddPhotoActivity_ID,bundle);
		} else if(type == 4){
			Bundle bundle = new Bundle();
			bundle.putLong("orderId", noticeObject.getOrderId());
			OrderStartHelper.start(this,OrderStartHelper.ModifyPayeeActivity_ID,bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putLong("orderId", noticeObject.getOrderId());
			OrderStartHelper.start(this,OrderStartHelper.OrderDetailActivity_ID,bundle);
		}

		// Marking as read runs on the UI thread after the next screen is started, and finish then
		// removes this list from the back stack.
		RentService.setNoticeReaded(dbHelper,noticeObject,userId);
		finish();
	}

}
