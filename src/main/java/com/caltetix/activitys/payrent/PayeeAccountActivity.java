/*
 * Shows the payee list handed over through ZFBApplication.payeeList and highlights the entry whose
 * autoId matches the shared contract's current payee. Tapping a row or pressing confirm writes
 * that payee to ZFBApplication.mContractInfo and finishes with RESULT_OK for the caller to read
 * back. The header add button opens the add screen in create mode; when it returns OK, this screen
 * finishes with RESULT_OK without choosing a payee itself.
 */
package com.caltetix.activitys.payrent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.adapters.PayeeAdapter;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.UserPayee;
import com.caltetix.marsbase.enums.ActionTypeEnum;
import com.caltetix.marsbase.utils.PhoneUtil;

import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PayeeAccountActivity extends BaseActivity {
	private static final String TAG = "PayeeAccountActivity";
	/**
	 * Marks that nothing is selected; confirming is refused while the position equals it.
	 */
	private static final int EMPTY_PAYEE = -1;
	
	@ViewById ListView payeeAccountListView;
	private PayeeAdapter adapter;
	private List<UserPayee> payeeList;
	private int choosedPayeePostion;
	private static final int REQUEST_CODE_ADD_USERPAYEE = 22;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZFBLog.e(TAG, "onCreate");
		initView();
		AppManager.getAppManager().addActivity(this);
		// The current payee's autoId decides which row starts highlighted.
		int autoId = ZFBApplication.mContractInfo.getUserPayee().getAutoId();
		payeeList = ZFBApplication.payeeList;
		if(payeeList != null){
			choosedPayeePostion = getChoosedPayeePostionFrom(autoId);
			createAdapter();
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	 
	@Override
	protected void onPause() {
	    super.onPause();       
	    MobclickAgent.onPause(this);
	}
	
	private void initView() {
		setContentView(R.layout.activity_payee_account);
		initHeadView();
	}
	
	/**
	 * Linear scan that returns the first index with a matching autoId. For autoIds [5, 9, 12] and
	 * autoId 9 it returns 1; with no match it returns EMPTY_PAYEE.
	 */
	private int  getChoosedPayeePostionFrom(int autoId) {
		for (int i = 0; i < payeeList.size(); i++) {
			if (autoId == payeeList.get(i).getAutoId()) {
				return i;
			}
		}
		return EMPTY_PAYEE;
	}
	
	private void createAdapter() {
		adapter = new PayeeAdapter(this, payeeList);
		payeeAccountListView.setAdapter(adapter);
		payeeAccountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap both highlights the row and returns at once, so the confirm button matters
				// only for a preselected payee.
				choosedPayeePostion = position;
				adapter.update(payeeList, choosedPayeePostion);
				goBackPayRentActivity();
			}
		});
		// Applies the starting highlight before any tap.
		adapter.update(payeeList, choosedPayeePostion);
		// Sizes the list to fit all its rows.
		PhoneUtil.setListViewHeightBasedOnChildren(payeeAccountListView);
	}
	
	@Override
    protected void initHeadView() {
    	findHeadView();
        setCenterTitle(getString(R.string.payee_account));
        setRightImageResource(R.mipmap.icon_add_payee_account);
    }
	
	@Click(R.id.ll_header_right)
	void addPayeeAccount() {
		Bundle bundle = new Bundle();
		bundle.putInt("actionType", ActionTypeEnum.CREATE.getCode());
		startActivityForResult(AddOrEditPayeeAccountActivity_.class, bundle, REQUEST_CODE_ADD_USERPAYEE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 新增完收款账户后点击确定，需更新收款账户信息
			case REQUEST_CODE_ADD_USERPAYEE:
				// Forwards RESULT_OK without setting a payee here, so the caller shows whatever
				// payee is currently in shared contract info.
				setResult(RESULT_OK);
				doBackwardAction();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
    protected void doBackwardAction() {
        AppManager.getAppManager().finishActivity(this);
    }
	
	@Click(R.id.btn_sure_choose_payee_account )
	void clickSureButton() {
		goBackPayRentActivity();
	}
	
	private void goBackPayRentActivity() {
	    if (EMPTY_PAYEE == choosedPayeePostion) {
	    	showBottomToast("请选择或添加房东账号");
		} else {
			// Publishes the choice through shared contract info, which the caller reads in its
			// onActivityResult.
			ZFBApplication.mContractInfo.setUserPayee(payeeList.get(choosedPayeePostion));
			setResult(RESULT_OK);
	        doBackwardAction();
		}
	}
	@Click(R.id.ll_header_left)
	void onClickBack() {
		doBackwardAction();
	}
}
