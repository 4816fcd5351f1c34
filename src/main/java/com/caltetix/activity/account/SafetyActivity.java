/*
 * Shows the logged-in user's real-name state, account state and mobile binding, and opens the
 * matching screen for each row. The user is reloaded from the local database in each onStart, so
 * changes made on other screens show on return. Users flagged as third-party logins do not see the
 * change-password row.
 */
package com.caltetix.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.UserService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.marsbase.enums.RealNameStateEnum;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.user.User;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;

@EActivity
public class SafetyActivity extends BaseActivity {
	private static final String TAG = "AccountInfoActivity";
	@StringRes(R.string.account_safety)
	public String accountSafety;
	
	@ColorRes(R.color.red)
	int colorRed;
	
	@ViewById
	RelativeLayout relativeLayoutIsOwner;
	@ViewById
	RelativeLayout relativeLayoutChangePwd;
	
	/**
	 * Stays null if no user is found; updateUI then changes nothing and taps on the mobile row are
	 * ignored.
	 */
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountsafety);
		ExitApplication.getInstance().addActivity(this);
		setHeaderTitle(accountSafety);

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//避免因为账户状态改变情况下需要重新查询用户，更新界面
		long loggedUserId=getCurrentUserId();
		DBHelper dbHelper=getHelper();
		user=UserService.getUserFromDbByUserId(dbHelper, loggedUserId);
		// The row is only hidden here; no shown code makes it visible again.
		boolean isThirdLogin = getBooleanDataFromSharePreferences("login_wap", "third_login");
		if (isThirdLogin) {
			relativeLayoutChangePwd.setVisibility(View.GONE);
		}
		updateUI();
	}
	
	@Click(R.id.relativeLayoutIsRealname)
	protected void goToRealName() {
		Intent intent=new Intent();
		intent.setClass(SafetyActivity.this, RealNameActivity_.class);
		startActivity(intent);
	}
	
	@Click(R.id.relativeLayoutIsOwner)
	protected void goToAccountState() {
		Intent intent=new Intent();
		intent.setClass(SafetyActivity.this, AccountStateActivity_.class);
		startActivity(intent);
	}
	
	@Click(R.id.relativeLayoutIsRealMobile)
	protected void goToBindMobile() {
		if (user != null) {
			Intent intent=new Intent();
			// Only a value of exactly 1 opens the rebind flow, which needs the current number in
			// the "mobile" extra; other values open BindMobileActivity_.
			if (user.isRealMobile() == 1) {
				intent.setClass(SafetyActivity.this, RebindMobile1Activity_.class);
				intent.putExtra("mobile", user.getMobile());
			} else {
				intent.setClass(SafetyActivity.this, BindMobileActivity_.class);
			}
			startActivity(intent);
		}
	}

	@Click(R.id.relativeLayoutChangePwd)
	protected void goToChangePwd() {
		Intent intent=new Intent();
		intent.setClass(SafetyActivity.this, ModifyPassword_.class);
		startActivity(intent);
	}

	private void updateUI(){
		if(user != null){
			TextView tvRealNameState=(TextView)SafetyActivity.this.findViewById(R.id.textViewRealNameState);
			TextView tvAccountState=(TextView)SafetyActivity.this.findViewById(R.id.textViewOwnerState);
			TextView tvIsRealMobile=(TextView)SafetyActivity.this.findViewById(R.id.textViewIsRealMobile);
			TextView tvMobile=(TextView)SafetyActivity.this.findViewById(R.id.textViewMobile);
			
			//实名认证
			if (user.getRealNameState() != RealNameStateEnum.Pass.getCode()) {
				tvRealNameState.setTextColor(colorRed);
			}
			
			//账户状态
			if (user.getAccountState() != RealNameStateEnum.NoAudit.getCode()) {
				relativeLayoutIsOwner.setVisibility(View.VISIBLE);
				if (user.getAccountState() != RealNameStateEnum.Pass.getCode()) {
					tvAccountState.setTextColor(colorRed);
				}
			}
			
			//手机绑定
			if(user.isRealMobile() == 0){
				tvIsRealMobile.setText("(未绑定)");
				tvIsRealMobile.setTextColor(colorRed);
			}else{
				tvIsRealMobile.setText("(已绑定)");
				tvMobile.setText(StringUtil.getMobileString(user.getMobile()));
			}
			
			// Both labels come from RealNameStateEnum.fromCode, which is looked up for the
			// real-name state and the account state alike.
			tvRealNameState.setText(RealNameStateEnum.fromCode(user.getRealNameState()).getDesc());
			tvAccountState.setText(RealNameStateEnum.fromCode(user.getAccountState()).getDesc());
		}
	}
		
}
