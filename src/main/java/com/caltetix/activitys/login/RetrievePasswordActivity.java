/*
 * Lets a user who forgot the password prove ownership of a phone number with an SMS code, then
 * moves on to the reset screen. The send-code button asks for the typed number only when it is
 * about to send. The verify button checks number and code locally and posts them. A success
 * response must yield a user id, which is passed to ResetPasswordActivity_ together with the
 * retrieve-password type. Requests are tagged with TAG, so leaving the screen cancels whatever is
 * still pending before AppManager finishes the activity.
 */
package com.caltetix.activitys.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.CheckUtil;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.SendCodeButton;
import com.caltetix.views.dialog.MiddleDialog;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class RetrievePasswordActivity extends BaseActivity {
	
	/**
	 * Serves as both the log tag and the request-queue tag, so cancelPendingRequest(TAG) drops
	 * only this screen's requests.
	 */
	private static final String TAG = "RetrievePasswordActivity";
	/**
	 * Bundle key under which the verified user id is handed to the reset screen.
	 */
	public static final String INIT_PARAM_USER_ID = "userId";

	@ViewById
	LinearLayout gestureLoginPicker, resetPasswordPicker;
	@ViewById
	Button verifiedLoginButton;
	@ViewById
	EditText phoneNumEditText, verificationCodeEditText;
	@ViewById
	SendCodeButton sendCodeButton;
	@ViewById
	TextView contactServiceButton;

	private String phoneNum, code;
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before sendCodeButton.init, because the @ViewById fields are bound only when
		// initView calls setContentView.
		initView();
		
		AppManager.getAppManager().addActivity(this);
		 
		progressDialog = getProgressDialog(this);
		sendCodeButton.init("http://saturn.rental.example/saturn/verify-code/forgot-password", new SendCodeButton.OnConfirmSendCode() {
			
			@Override
			public void sendCode() {
				// Read when sending rather than at setup, so the latest input is used; spaces are
				// removed first.
				sendCodeButton.setPhoneNum(StringUtil.getNoSpaceTextFrom(phoneNumEditText));
			}
		});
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
		setContentView(R.layout.activity_retrieve_password);
		initHeadView();

	}

	@Override
	protected void initHeadView() {
		findHeadView();
		setCenterTitle(getString(R.string.retrieve_pwd));
	}

	@Click(R.id.verified_login_button)
	void doVerification(){
		phoneNum = StringUtil.getNoSpaceTextFrom(phoneNumEditText);
		code = StringUtil.getNoSpaceTextFrom(verificationCodeEditText);
		try {
			// Throws CheckException for an invalid number or code; postCode is then skipped and
			// only the exception message is shown.
			CheckUtil.checkPhoneNumAndCode(phoneNum, code);//check
			postCode(code, phoneNum);
		} catch (CheckException ex) {
			showBottomToast(ex.getMsg());
		}
	}

	private void postCode(String code, String phoneNum) {
		ZFBLog.e(TAG, "postCode");
		// Shown here and cancelled in both listeners, so the dialog closes whether the request
		// succeeds or fails.
		progressDialog.show();
		ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
			@Override
			public void onSucceed(String result) {
				progressDialog.cancel();
				ZFBLog.e(TAG, result);
					
				// The response counts as verified only if a user id can be read from it; a null id
				// shows a failure toast and keeps the user on this screen.
				String userId = SharedPreferencesUtil.getUserIdFrom(result);
				if(userId == null){
					showBottomToast("修改密码失败，请重试");
					return;
				}
				
				Bundle bundle = new Bundle();
				bundle.putString(INIT_PARAM_USER_ID, userId);
				bundle.putInt(ResetPasswordActivity.INIT_PARAM_TYPE, ResetPasswordActivity.TYPE_RETRIEVE_PASSWORD);
				startActivity(ResetPasswordActivity_.class, bundle);
			}
		};
		ZFBRequestFailure failureListener = new ZFBRequestFailure() {

			@Override
			public void onFailure(int errorCode) {
				progressDialog.cancel();
				ZFBLog.e(TAG, "ERROR_CODE:" + errorCode + "" + "ERROR_MSG:" + errorCodeMapping(errorCode));
				showBottomToast(errorCodeMapping(errorCode));
			}

			@Override
			public String errorCodeMapping(int errorCode) {
				return RequestResultEnum.getMsgFromCode(errorCode);
			}
		};
		// 1 = POST
		ZFBStringRequest request = new ZFBStringRequest(
																	1,
																	"http://saturn.rental.example/saturn/verify-code/doVerification", succeedListener,
																	failureListener);
		
		// Sends the same space-stripped values that passed the local check.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("verifyCode", code);
		params.put("mobile", phoneNum);
		request.setParamsData(params);
		ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
	}

	@Click(R.id.contact_service_button)
	void contactService(){
		MiddleDialog.createTwoBtnDialog(this,
											"拨打客服热线：" + "4000000000",
											"确定", onConfirmButtonListener);
	}
	
	private MiddleDialog.OnConfirmButtonListener onConfirmButtonListener = new MiddleDialog.OnConfirmButtonListener() {
		@Override
		public void onConfirm() {
			// ACTION_CALL places the call directly instead of opening the dialer, which on Android
			// needs the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
			RetrievePasswordActivity.this.startActivity(intent);
		}
	};
	
	@Click(R.id.goback)
	void doBack(){
		doBackwardAction();
	}

	@Override
	protected void doBackwardAction() {
		// Cancels the tagged verification request before finishing, so no request from this screen
		// stays queued.
		ZFBApplication.getInstance().cancelPendingRequest(TAG);
		AppManager.getAppManager().finishActivity(this);
	}

	// 响应手机物理返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key runs the same cleanup as the header button, and the event is still
		// passed to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			doBackwardAction();
		}
		return super.onKeyDown(keyCode, event);
	}
}
