/*
 * Checks a verification code for the phone number already bound to the account, and then hands
 * over to binding a new number. onCreate reads the number from the launching intent, builds the
 * views and sets up the send-code button with the unbind-mobile endpoint. The next button strips
 * spaces from the entered code, validates it and POSTs the number and code together. On success
 * the screen sets RESULT_OK, opens BindPhoneActivity_ in EDIT mode and finishes itself. The
 * hotline link opens a confirm dialog that places a direct call.
 */
package com.caltetix.activitys.mine.myInfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.enums.ActionTypeEnum;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.CheckUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.SendCodeButton;
import com.caltetix.views.dialog.MiddleDialog;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 解绑手机
 */
@EActivity
public class UnbindPhoneActivity extends BaseActivity {
	
	private static final String TAG = "UnbindPhoneActivity"; 
	public static final String INIT_PARAM_PHONE_NUM = "phoneNum";
	private String phoneNum = "";
	
	@ViewById
	TextView contactServiceButton;
	@ViewById
	TextView originalPhoneNumContent;
	@ViewById
	SendCodeButton sendCodeButton;
	@ViewById
	EditText verificationCodeEditText;
	
	private ProgressDialog progressDialog;
	private String code;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        // getStringExtra returns null when the extra is absent, so this can replace the empty
        // default with null.
        phoneNum = getIntent().getStringExtra(INIT_PARAM_PHONE_NUM);
        // Created once here; postCode shows it, and both request listeners cancel it.
        progressDialog = getProgressDialog(this);
        AppManager.getAppManager().addActivity(this);
        // This must come before sendCodeButton.init, because the @ViewById fields are only
        // injected once the layout has been set inside initView.
        initView();
        // The callback gives the button the stored number each time it fires, so the button always
        // uses the value read from the intent.
        sendCodeButton.init("https://api.service.example/saturn/%s/verify-code/unbind-mobile", new SendCodeButton.OnConfirmSendCode() {
			@Override
			public void sendCode() {
				sendCodeButton.setPhoneNum(phoneNum);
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
    
    private void initView(){
    	setContentView(R.layout.activity_unbind_phone);
    	initHeadView();
    	originalPhoneNumContent.setText(StringUtil.getMobileString(phoneNum));
    }
    
    @Override
	protected void initHeadView() {
		findHeadView();
		setCenterTitle(getString(R.string.verification_original_phone));
	}
    
    @Click(R.id.next_button)
	void doVerification(){
    	try {
    		// Spaces are stripped first, so a code typed as "12 34" is checked and sent as "1234".
    		code = StringUtil.getNoSpaceTextFrom(verificationCodeEditText);
    		// If the code fails validation, a CheckException carries the message to the toast and
    		// postCode is never reached.
    		CheckUtil.checkVerificationCode(code);
    		postCode();
		} catch (CheckException e) {
			showBottomToast(e.getMsg());
		}
    }
    
    private void postCode(){
    	ZFBLog.e(TAG, "postCode");
    	progressDialog.show();
		ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
			@Override
			public void onSucceed(String data) {
				progressDialog.cancel();
				ZFBLog.e(TAG, data);
				showBottomToast(CheckResultEnum.PHONE_NUM_UNBIND_SUCCESS.getMsg());
				// The result is set before finishing so that the calling screen receives
				// RESULT_OK.
				setResult(RESULT_OK);
				Bundle bundle = new Bundle();
				// BindPhoneActivity_ receives the EDIT code under the "actionType" key.
				bundle.putInt("actionType", ActionTypeEnum.EDIT.getCode());
				startActivity(BindPhoneActivity_.class, bundle);
				// This finishes through AppManager, so going back from the bind screen skips this
				// one.
				doBackwardAction();
			}
		};
		
		ZFBRequestFailure failureListener = new ZFBRequestFailure() {
			@Override
			public void onFailure(int errorCodeConstants) {
				progressDialog.cancel();
				// The error code is translated to its message by RequestResultEnum.
				ZFBLog.e(TAG, "ERROR_CODE:" + errorCodeConstants + "ERROR_MSG:" + errorCodeMapping(errorCodeConstants));
				showBottomToast(errorCodeMapping(errorCodeConstants));
			}
			
			@Override
			public String errorCodeMapping(int errorCodeConstants) {
				return RequestResultEnum.getMsgFromCode(errorCodeConstants);
			}
		};
		
		// method 1: POST
		ZFBStringRequest request = new ZFBStringRequest(1, "https://api.service.example/saturn/verify-code/doVerification", succeedListener, failureListener);
		// The body carries the number from the intent and the code validated in doVerification.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneNum);
		params.put("verifyCode", code);
		request.setParamsData(params);
		// The request is queued under this screen's TAG.
		ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }
    
    @Click(R.id.contactServiceButton)
    void contactService(){
		// Confirming the dialog runs onConfirmButtonListener, which dials the hotline.
		MiddleDialog.createTwoBtnDialog(this, "拨打客服热线：4000000000", "确定", onConfirmButtonListener);
    }
    
    @Click(R.id.leftView)
 	void doBack() {
 		this.doBackwardAction();
 	}

 	@Override
 	protected void doBackwardAction() {
 		AppManager.getAppManager().finishActivity(this);
 	}

 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// The back key finishes the activity through AppManager, and the event is still passed on
 		// to super.
 		if (keyCode == KeyEvent.KEYCODE_BACK) {
 			this.doBackwardAction();
 		}
 		return super.onKeyDown(keyCode, event);
 	}
    
    /**
     * ACTION_CALL places the call at once instead of opening the dialer.
     */
    private MiddleDialog.OnConfirmButtonListener onConfirmButtonListener = new MiddleDialog.OnConfirmButtonListener() {

		@Override
		public void onConfirm() {
    		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));  
    		startActivity(intent);
		}
			
	};
}
