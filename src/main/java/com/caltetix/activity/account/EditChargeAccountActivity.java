/*
 * Lets the current user add a payee bank account or edit one they own, chosen by the "id" intent
 * extra (0 means add). init fills the form from the user and, when editing, the stored payee, then
 * installs a watcher that groups the card number in fours. Bank, location and branch come from a
 * bank list, a province/city dialog and a branch screen, landing in bankId, provinceCode/cityCode
 * and the branch text. Choosing a bank looks it up in the background and sets hasBranch on the UI
 * thread. doSaveUserPayee validates and posts the form, and doOnNetworkSuccess stores the result
 * before a dialog closes the screen.
 */
package com.caltetix.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.SystemService;
import com.caltetix.BLL.UserService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.activity.rent.RentStartHelper;
import com.caltetix.marsbase.enums.RealNameStateEnum;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.utils.ValidatorUtil;
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.dbmodels.Bank;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.user.User;
import com.caltetix.dbmodels.user.UserPayee;
import com.caltetix.listener.BankSelectListener;
import com.caltetix.listener.ProvinceCityConfirmListener;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.BankListView;
import com.caltetix.view.ProvinceCityDialog;
import com.caltetix.view.TipsDialog;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity(R.layout.activity_edit_chargeaccount)
public class EditChargeAccountActivity extends BaseActivity{
	
	private static final String TAG = "EditChargeAccountActivity";
	/**
	 * Request code matched in onActivityResult to recognise the branch-selection result.
	 */
	private static final int REQUEST_CODE_SUBBRANCH = 1;
	@ViewById
	ImageView imageViewUserType,imageViewPayee,imgPayeeBankCode,imageViewSubbranch;
	
	@ViewById
	TextView textViewUserType,txtPayeeBankName,txtPayeeBankAddr,textViewSubbranchName;
	
	@ViewById
	RelativeLayout relativeLayoutUserType,relativeLayoutPayeePhone,
	relativeLayoutPayeeBank,relativeLayoutPayeeBankAddr,relativeLayoutSubbranch;
	
	@ViewById
	EditText txtPayeeName,txtPayeePhone,txtPayeeBankCardNo;

	private long mUserId;
	/**
	 * Id of the payee being edited; 0, the default when the extra is missing, means a new account,
	 * and it is sent as autoId when saving.
	 */
	private long autoId;
	private GeoData geoData;
	private DBHelper dbHelper;
	/**
	 * "0" marks that no province or city has been chosen yet; doSaveUserPayee and selectSubbranch
	 * refuse to proceed while it holds.
	 */
	private String provinceCode = "0";
	private String cityCode = "0";
	/**
	 * 0 means no bank chosen; getBankById skips the lookup and selectSubbranch refuses to open in
	 * that case.
	 */
	private int bankId = 0;
	/**
	 * Set from the selected bank in setBank; when true the branch row is shown and saving requires
	 * a branch name.
	 */
	private boolean hasBranch;
	
	@AfterViews
	void init(){
		ExitApplication.getInstance().addActivity(this);
		geoData = GeoData.getInstance(this);
		dbHelper = getHelper();
		mUserId = getCurrentUserId();
		autoId = getIntent().getLongExtra("id", 0L);
		
		// False means the user record is missing, or the requested payee does not exist or belongs
		// to another user; the screen then shows an error toast and finishes.
		boolean hasInitEditDataSuccess = initEditDataUi(autoId);
		if(hasInitEditDataSuccess){
			// The title prefix is chosen by mode: the edit wording when autoId > 0, otherwise the
			// add wording.
			setHeaderTitle(String.format("%s收租帐号", autoId > 0 ?"修改":"添加"));
			
			// Reformats the card number into space-separated groups of four while keeping the
			// cursor after the character just typed: beforeTextChanged records the old length and
			// space count, onTextChanged copies the new text into buffer and decides whether to
			// reformat, and afterTextChanged rewrites the field.
			txtPayeeBankCardNo.addTextChangedListener(new TextWatcher() {
	            int beforeTextLength = 0;  
	            int onTextLength = 0;  
	            boolean isChanged = false;  
	              
	            int location = 0;// 记录光标的位置  
	            private char[] tempChar;  
	  
	            private StringBuffer buffer = new StringBuffer();
	            int konggeNumberB = 0;  
	              
	            public void onTextChanged(CharSequence s, int start, int before,  
	                    int count) {  
	                onTextLength = s.length();  
	                buffer.append(s.toString());  
	                // Reformat only when the length actually changed and exceeds 3. The setText in
	                // afterTextChanged re-enters this method while isChanged is still true, so the
	                // else branch clears it and the nested afterTextChanged does nothing, which
	                // stops endless recursion.
	                if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {  
	                    isChanged = true;  
	                } else {
	                	isChanged = false;
	                }  
	            }  
	  
	            public void beforeTextChanged(CharSequence s, int start, int count,  
	                    int after) {  
	                beforeTextLength = s.length();  
	                if (buffer.length() > 0) {  
	                    buffer.delete(0, buffer.length());  
	                }  
	                // Spaces in the old text, compared later with the spaces inserted to decide
	                // how far the cursor moves.
	                konggeNumberB = 0;  
	                for (int i = 0; i < s.length(); i++) {  
	                    if (s.charAt(i) == ' ') {  
	                        konggeNumberB++;  
	                    }  
	                }  
	            }  
	  
	            public void afterTextChanged(Editable s) {  
	                if (isChanged) {  
	                    location = txtPayeeBankCardNo.getSelectionEnd();  
	                    int index = 0;  
	                    // Strip every space first so grouping starts from bare characters.
	                    while (index < buffer.length()) {  
	                        if (buffer.charAt(index) == ' ') {  
	                            buffer.deleteCharAt(index);  
	                        } else {  
	                            index++;  
	                        }  
	                    }  
	  
	                    index = 0;  
	                    int konggeNumberC = 0;  
	                    while (index < buffer.length()) {  
	                        // Indices 4, 9, 14, 19 and 24 are where a space falls once earlier
	                        // spaces are in place, giving groups of four; for "12345" the loop
	                        // yields "1234 5".
	                        if ((index == 4 || index == 9 || index == 14  
	                                || index == 19 || index == 24)) {  
	                            buffer.insert(index, ' ');  
	                            konggeNumberC++;  
	                        }  
	                        index++;  
	                    }  
	  
	                    // Move the cursor forward by the number of newly added spaces; typing a
	                    // fifth digit after "1234" gives 0 old spaces and 1 new, so a cursor at 5
	                    // becomes 6.
	                    if (konggeNumberC > konggeNumberB) {  
	                        location += (konggeNumberC - konggeNumberB);  
	                    }  
	  
	                    tempChar = new char[buffer.length()];  
	                    buffer.getChars(0, buffer.length(), tempChar, 0);  
	                    String str = buffer.toString();  
	                    // Clamp the cursor into the new text so setSelection receives a valid
	                    // index.
	                    if (location > str.length()) {  
	                        location = str.length();  
	                    } else if (location < 0) {  
	                        location = 0;  
	                    }  
	  
	                    // Replacing the text resets the cursor, so it is restored explicitly on
	                    // the next lines.
	                    txtPayeeBankCardNo.setText(str);
	                    Editable etable = txtPayeeBankCardNo.getText();  
	                    Selection.setSelection(etable, location);  
	                    isChanged = false;  
	                }  
	  
	            }  
	        });  
		}else{
			showMiddleToast("加载数据出错");
			finish();
		}
	}
		
	private boolean initEditDataUi(long userPayeeId) {
		boolean result = false;
		User user = UserService.getUserFromDbByUserId(dbHelper, mUserId);
		if(user != null){
			imageViewUserType.setVisibility(View.GONE);
			// A user whose real-name check passed has the payee name locked to their registered
			// name.
			if(user.getRealNameState() == RealNameStateEnum.Pass.getCode()){
				txtPayeeName.setEnabled(false);
				txtPayeeName.setText(user.getUserName());
			}
			if(userPayeeId <= 0){
				result = true;
			}else{
				UserPayee userPayee = UserService.getUserPayeeFromDb(dbHelper, userPayeeId);
				// The owner check keeps a payee id belonging to another user from being loaded
				// into this form.
				if(userPayee != null && userPayee.getUserId() == mUserId){
					txtPayeeName.setText(userPayee.getPayeeName());
					this.bankId = userPayee.getPayeeBankId();
					// Runs in the background and later sets the bank icon and name through
					// setBank, which also sets hasBranch and the branch row visibility that the
					// stored payee alone does not supply.
					getBankById();
					int iBankCodeDrawable = SystemService.getBankCode4Drawable(dbHelper, userPayee.getPayeeBankCode());
					imgPayeeBankCode.setImageResource(iBankCodeDrawable);
					txtPayeeBankName.setText(userPayee.getPayeeBankName());
					txtPayeeBankAddr.setText(String.format("%s %s", userPayee.getPayeeBankProvinceName(), userPayee.getPayeeBankCityName()));
					this.provinceCode = String.valueOf(userPayee.getPayeeBankProvinceCode());
					this.cityCode = String.valueOf(userPayee.getPayeeBankCityCode());
					txtPayeeBankCardNo.setText(StringUtil.getTrimBankNoString(userPayee.getPayeeCardNo()));
					textViewSubbranchName.setText(userPayee.getPayeeBankBranch());
					result = true;
				}
			}			
		}
		return result;
	}
	
	@Click(R.id.relativeLayoutPayeeBank)
	void selectBank(){
		BankListView view = new BankListView(this, dbHelper, new BankSelectListener() {
			
			@Override
			public void onBankSelected(int index) {
				// Picking a different bank clears the branch name, since that branch belonged to
				// the previously chosen bank.
				if (BankListView.bankCodeArray[index] != bankId) {
					textViewSubbranchName.setText("");
				}
				bankId = BankListView.bankCodeArray[index];
				getBankById();
			}
		});
		view.addChargeBank();
	}
	
	/**
	 * The database lookup runs off the UI thread, and the result is handed to setBank, which runs
	 * on the UI thread.
	 */
	@Background
	void getBankById(){
		if(bankId != 0){
			Bank bank = SystemService.getBankById(dbHelper, bankId);
			setBank(bank);
		}		
	}
	
	@UiThread
	void setBank(Bank bank){
		int iBankCodeDrawable = SystemService.getBankCode4Drawable(dbHelper, bank.getBankCode());
		imgPayeeBankCode.setImageResource(iBankCodeDrawable);
		txtPayeeBankName.setText(bank.getBankName());
		// hasBranch decides both whether the branch row is visible and whether doSaveUserPayee
		// requires a branch name.
		this.hasBranch = bank.isHasSubbranch();
		if(hasBranch)
			relativeLayoutSubbranch.setVisibility(View.VISIBLE);
		else
			relativeLayoutSubbranch.setVisibility(View.GONE);
	}
	
	@Click(R.id.relativeLayoutPayeeBankAddr)
	void selectPayeeBankAddr(){
		ProvinceCityDialog dialog = new ProvinceCityDialog(this);
		dialog.addConfirmListener(new ProvinceCityConfirmListener(){
			@Override
			public void onConfirm(String provinceCode, String provinceName,String cityCode, String cityName) {
				EditChargeAccountActivity.this.provinceCode = provinceCode;
				EditChargeAccountActivity.this.cityCode = cityCode;
				setPayeeAddr(provinceName, cityName);
			}
		});
		// The dialog opens on the currently stored province and city codes; its confirm callback
		// stores the new codes and shows the names.
		dialog.show(this.provinceCode, this.cityCode, "");
	}
	
	@UiThread
	void setPayeeAddr(String province, String city){
		txtPayeeBankAddr.setText(new StringBuilder(String.valueOf(province)).append(" ").append(city).toString());
	}
	
	@Click(R.id.buttonOk)
	protected void doSaveUserPayee(){
		String payeeName = txtPayeeName.getText().toString();
		String subbranchName = "";
		// Spaces added by the card-number watcher are removed before lookup, validation and
		// sending.
		String cardNo = txtPayeeBankCardNo.getText().toString().replaceAll(" " ,"");
		// Finds an existing payee of this user with the same card number, used to reject
		// duplicates.
		UserPayee samePayee = UserService.getUserPayeeFromDb(getHelper(), getCurrentUserId(),cardNo);
		// The card number must be 9 to 23 digits and must not start with 0.
		if(StringUtil.isNullOrWhiteSpace(cardNo) || !ValidatorUtil.matches("^[1-9]\\d{8,22}$",cardNo)){
			showMiddleToast("请输入银行卡号");
		}else if(samePayee != null && samePayee.getAutoId() != autoId){
			showMiddleToast("该银行卡号已存在");
		}else if(StringUtil.isNullOrWhiteSpace(payeeName) || !ValidatorUtil.matches("^[\\u0391-\\uFFE5]{2,10}$",payeeName)){
			showMiddleToast("请输入正确的收款人姓名");
		}else{
			// Checks run in order and stop at the first failure with its own toast; only a form
			// passing all of them reaches the request.
			if(provinceCode.equals("0") || cityCode.equals("0")){
				showMiddleToast("请选择开户行所在地");
				return;
			}
			
			// The branch name is sent only for banks with branches; otherwise an empty string is
			// sent.
			if(this.hasBranch){
				subbranchName = textViewSubbranchName.getText().toString();
				if(StringUtil.isNullOrWhiteSpace(subbranchName)){
					showMiddleToast("请选择开户支行");
					return;
				}
			}
			
			SuffixHttpHelper httpRequest = new SuffixHttpHelper(this,"account/saveuserpayee.htm",myHttpLisenter);
			httpRequest.addParam("autoId", autoId);
			httpRequest.addParam("payeeName", payeeName);
			httpRequest.addParam("payeeBankId",bankId);
			httpRequest.addParam("payeeCardNo", cardNo);
			httpRequest.addParam("payeeBankProvinceCode", provinceCode);
			httpRequest.addParam("payeeBankCityCode", cityCode);
			httpRequest.addParam("payeeBankBranch", subbranchName);
			httpRequest.start();
		}
	}
	
	
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject data, Header[] cookies) {	
		// The returned account is written to the database before the dialog offers to close the
		// screen.
		saveEditChargeAccountToDb(data);
		
		// The message depends on whether autoId is 0 (added) or not (edited); the OK button
		// finishes the activity.
		TipsDialog dialog = new TipsDialog(this, R.layout.dialog_tips, autoId == 0 ? "账号添加成功":"修改账号成功");
		dialog.setOnOkClick(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				EditChargeAccountActivity.this.finish();
			}
		});
	}
	
	@Click(R.id.relativeLayoutSubbranch)
	void selectSubbranch(){
		// A branch list needs both a chosen bank and a province, so the branch screen opens only
		// when neither is missing.
		if(bankId==0){
			showMiddleToast("请选择开户银行");
			return;
		}
		if(StringUtil.isNullOrWhiteSpace(provinceCode) || provinceCode.equals("0")){
			showMiddleToast("请选择开户行所在地");
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("bankId", bankId);
		bundle.putString("provinceCode", provinceCode);
		bundle.putString("cityCode", cityCode);
		RentStartHelper.startAcitvityForResult(this, RentStartHelper.SelectSubbranchActivity_ID, bundle, REQUEST_CODE_SUBBRANCH);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result leaves the current branch name unchanged.
		if(resultCode != Activity.RESULT_OK)	return;
		if(requestCode == REQUEST_CODE_SUBBRANCH){
			String branchName = data.getStringExtra("branchName");
			textViewSubbranchName.setText(branchName);
		}
	}
	
	private void saveEditChargeAccountToDb(JSONObject data){
		try {
			JSONObject accountData = data.getJSONObject("data");
			UserService.saveEditChargeAccountToDb(dbHelper, mUserId, accountData, geoData);
		} catch (Exception e) {
			// Parse or storage failures are only logged, so doOnNetworkSuccess still shows the
			// success dialog.
			Log.w(TAG, String.format("saveEditChargeAccountToDb failed:%s", e.getMessage()));
		}
	}
	
}
