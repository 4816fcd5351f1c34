/*
 * Changes the login password: doModifyPassword checks both fields, encrypts each with RsaUtil into
 * a hex string and posts them, and doOnNetworkSuccess shows a dialog whose OK button closes the
 * screen, or a toast when the response carries no data.
 */
package com.caltetix.activity.account;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.RsaUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.utils.ValidatorUtil;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.TipsDialog;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class ModifyPassword extends BaseActivity {
	private static final String TAG = "ModifyPassword";
	@ViewById(R.id.txtOldPassword)
	EditText txtOldPassword;

	@ViewById(R.id.txtNewPassword)
	EditText txtNewPassword;

	@ViewById
	Button  buttonModifyPwd;

	@StringRes(R.string.change_pwd)
	String changePwd;
	
	@StringRes(R.string.wrong_vc)
	String wrongVc;
	
	@StringRes(R.string.ok)
	String ok;
	@StringRes(R.string.wrong_pwd)
	String wrongPwd;
	@StringRes(R.string.success_change_pwd)
	String successChangePwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		setHeaderTitle(changePwd);
		ExitApplication.getInstance().addActivity(this);
		
		// Widens the button to the screen width minus 20 pixels.
		ViewGroup.LayoutParams param = buttonModifyPwd.getLayoutParams();
		param.width = getScreenWidth() - 20;
		buttonModifyPwd.setLayoutParams(param);
	}

	@Click(R.id.buttonModifyPwd)
	protected void doModifyPassword() {
		String strOldPassword = txtOldPassword.getText().toString();
		// Any 6 to 16 characters pass; the same check and toast apply to the new password below.
		if (StringUtil.isNullOrWhiteSpace(strOldPassword) || !ValidatorUtil.matches("^.{6,16}$", strOldPassword)) {
			showMiddleToast(wrongPwd);
			return;
		}
		String strNewPassword = txtNewPassword.getText().toString();
		if (StringUtil.isNullOrWhiteSpace(strNewPassword) || !ValidatorUtil.matches("^.{6,16}$", strNewPassword)) {
			showMiddleToast(wrongPwd);
			return;
		}

		// If encryption or building the request throws, the failure is only logged and nothing is
		// sent, with no message shown to the user.
		try {
			strOldPassword = RsaUtil.encrypt2HexString(strOldPassword);
			strNewPassword = RsaUtil.encrypt2HexString(strNewPassword);
			SuffixHttpHelper httpRequest = new SuffixHttpHelper(this,"account/domodifypwd.htm",myHttpLisenter);
			httpRequest.addParam("oldPwd", strOldPassword);
			httpRequest.addParam("newPwd", strNewPassword);
			httpRequest.start();
		} catch (Exception e) {
			Log.w(TAG, String.format("doModifyPassword failed:%s",e.getMessage()));
		}
	}

	
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject data, Header[] cookies) {
		// A null body is reported as a bad server response and the screen stays open.
		if(data == null){
			showMiddleToast(getString(R.string.WRONG_RESPONSE_FROM_SERVER));
		}
		else{
			TipsDialog dialog = new TipsDialog(this, R.layout.dialog_tips, "密码修改成功");
			dialog.setOnOkClick(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					ModifyPassword.this.finish();
				}
			});
		}
	}
	
}
