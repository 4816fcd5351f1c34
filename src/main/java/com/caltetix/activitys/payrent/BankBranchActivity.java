/*
 * Lets the user pick a bank branch: on creation it reads a bank id, province code and city code
 * from the launching intent, posts them to the branch-search service behind a progress dialog, and
 * shows the parsed branches in a list. Typing in the keyword field narrows the list to branches
 * whose name contains the keyword, and clearing it restores the full list. The flag
 * isKeywordsSearch records which of the two lists the adapter is showing, so a tapped row index is
 * read from the matching list. Tapping a row returns that BankBranch to the caller under the
 * bankBranch extra and closes the screen.
 */
package com.caltetix.activitys.payrent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.adapters.BankBranchAdapter;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.BankBranch;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class BankBranchActivity extends BaseActivity {
	private static final String TAG = "BankBranchActivity";
	/**
	 * Result extra key under which the chosen BankBranch is sent back; the three keys below are
	 * the launch extras read in getBankIdAndProvinceCodeAndCityCode.
	 */
	public static final String INIT_PARAM_BANK_BRANCH = "bankBranch";
	public static final String INIT_PARAM_BANK_ID = "bankId";
	public static final String INIT_PARAM_BANK_PROVINCE = "bankProvince";
	public static final String INIT_PARAM_BANK_CITY = "bankCity";
	
	@ViewById ListView bankBranchListView;
	@ViewById ImageView delKeywords;
	@ViewById EditText subbranchKeywords;
	@ViewById RelativeLayout cancel;
	
	private ProgressDialog progressDialog;
	private int bankId;
	private String provinceCode;
	private String cityCode;
	/**
	 * Full result of the last successful search; it is replaced by a new list, not refilled, when
	 * a response is parsed.
	 */
	private List<BankBranch> bankBranchList;
	/**
	 * Branches matching keyWords, cleared and refilled in place on each filter pass.
	 */
	private List<BankBranch> searchAfterBranchList;
	private BankBranchAdapter adapter;
	private String keyWords;
	/**
	 * True while the adapter shows searchAfterBranchList; both getBankBranch and the response
	 * handler branch on it.
	 */
	private boolean isKeywordsSearch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZFBLog.e(TAG, "onCreate");
		AppManager.getAppManager().addActivity(this);
		initView();
		// Created before createAdapter so the adapter starts on an empty list until the response
		// arrives.
		bankBranchList = new ArrayList<BankBranch>();
		progressDialog = getProgressDialog(this);
		getBankIdAndProvinceCodeAndCityCode();
		setListener();
		createAdapter();
		loadingBankBranch();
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

	private void getBankIdAndProvinceCodeAndCityCode() {
		// A missing bank id becomes 0, and missing codes become null and go into the request
		// parameters as null.
		bankId = getIntent().getIntExtra(INIT_PARAM_BANK_ID, 0);
		provinceCode = getIntent().getStringExtra(INIT_PARAM_BANK_PROVINCE);
		cityCode = getIntent().getStringExtra(INIT_PARAM_BANK_CITY);
	}
	
	private void initView() {
		setContentView(R.layout.activity_bank_branch);
	}
	
	private void setListener() {
		addTextWatcherForEditText();
		setBankBranchListViewItemClick();
	}
	
	private void setBankBranchListViewItemClick() {
		bankBranchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BankBranch bankBranch = getBankBranch(position);
				Intent data = new Intent();
				data.putExtra(INIT_PARAM_BANK_BRANCH, bankBranch);
				setResult(Activity.RESULT_OK, data);
				doBackwardAction();
			}
		});
	}

	private BankBranch getBankBranch(int position) {
		// Example: with branches North Road and South Street and keyword North, the filtered list
		// holds only North Road, so position 0 maps to it rather than to the first entry of the
		// full list.
		return isKeywordsSearch ? searchAfterBranchList.get(position) : bankBranchList.get(position);
	}

	private void addTextWatcherForEditText() {
		searchAfterBranchList = new ArrayList<BankBranch>();
		subbranchKeywords.addTextChangedListener(new TextWatcher(){
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				keyWords = StringUtil.getNoSpaceTextFrom(subbranchKeywords);
				// An empty or blank keyword shows the full list again; anything else rebuilds the
				// filtered list and shows it.
				if(StringUtil.isNullOrWhiteSpace(keyWords)){
					loadAllBankBranchList();
				}else{
					getBankBranchListAfterFilter();
					loadAfterSearchBankBranchList();
				}
			}

			
		});
	}
	
	private void loadAfterSearchBankBranchList() {
		isKeywordsSearch = true;
		adapter.update(searchAfterBranchList,keyWords,isKeywordsSearch);
	}

	private void loadAllBankBranchList() {
		isKeywordsSearch = false;
		// While no branches have loaded, the adapter is left as it is.
		if(bankBranchList.size() != 0)
			adapter.update(bankBranchList,keyWords,isKeywordsSearch);
	}

	private void getBankBranchListAfterFilter() {
		searchAfterBranchList.clear();
		for(BankBranch b : bankBranchList){
			// Matching is a case-sensitive substring test on the branch name, via String.contains.
			if(b.getName().contains(keyWords))
				searchAfterBranchList.add(b);
		}
	}
	
	private void loadingBankBranch() {
		// Same text as TAG, which is what lets doBackwardAction cancel this request by tag.
		String tag = "BankBranchActivity";
		ZFBLog.e(TAG, "loadingBankBranch");
		progressDialog.show();
		ZFBRequestSucceed<String> successLinstener = new ZFBRequestSucceed<String>() {
			@Override
			public void onSucceed(String data) {
				progressDialog.cancel();
				ZFBLog.e(TAG, data);
				JSONObject jsonObject = JSONObject.parseObject(data);
				bankBranchList = getBankBranchListFrom(jsonObject);
				if (bankBranchList.isEmpty()) {
					showBottomToast(getString(R.string.no_data));
				}else if (isKeywordsSearch) {
					getBankBranchListAfterFilter();
					loadAfterSearchBankBranchList();
				}else {
					adapter.update(bankBranchList,keyWords,isKeywordsSearch);
				}
			}
		};
		ZFBRequestFailure failureLinstener = new ZFBRequestFailure() {
			@Override
			public void onFailure(int code) {
				progressDialog.cancel();
				String errorMsg = errorCodeMapping(code);
				ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorMsg);
				showBottomToast(errorMsg);
			}
			
			@Override
			public String errorCodeMapping(int code) {
				return RequestResultEnum.getMsgFromCode(code);
			}
		};

		ZFBStringRequest stringRequest = new ZFBStringRequest(
				1,
				"http://rent-service.example/saturn/%s/search-bank-branch",
				successLinstener, failureLinstener);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("bankId", bankId + "");
		paramMap.put("provinceCode", provinceCode);
		paramMap.put("cityCode", cityCode);
		stringRequest.setParamsData(paramMap);
		ZFBApplication.getInstance().addToRequestQueueWithTag(stringRequest,
				tag);
	}
	
	private List<BankBranch> getBankBranchListFrom(JSONObject jsonObject) {
		 String bankBranchStr = jsonObject.getJSONObject("data").getString("bankBranchList");
		 // If the response carries no branch list, the previous bankBranchList is returned
		 // unchanged; otherwise the old list is cleared and a newly parsed list takes its place.
		 if(!StringUtil.isNullOrWhiteSpace(bankBranchStr)){
			 bankBranchList.clear();
			 bankBranchList = JSONObject.parseObject(bankBranchStr, new TypeReference<List<BankBranch>>() {}.getType());
		 }
		 return bankBranchList;
	}
	
	private void createAdapter() {
		adapter = new BankBranchAdapter(this, bankBranchList);
		bankBranchListView.setAdapter(adapter);
	}
	
	@Override
	protected void initHeadView() {
	}

	@Override
	protected void doBackwardAction() {
		// Cancels any pending search queued under this tag before the screen is finished.
		ZFBApplication.getInstance().cancelPendingRequest(TAG);
		AppManager.getAppManager().finishActivity(this);
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBackwardAction();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Click(R.id.cancel)
	void onClickCancel() {
		doBackwardAction();
	}
	
	@Click(R.id.delKeywords)
	void onDeleteSearchWords() {
		// Setting empty text also fires afterTextChanged, which already reloads the full list; the
		// explicit call repeats that step.
		subbranchKeywords.setText("");
		loadAllBankBranchList();
	}
}
