/*
 * Lets a user set a new password entered twice, in either a reset flow or a retrieve flow. An
 * intent extra picks the flow, and the flow changes only the title. The target user id also comes
 * from the intent and goes into the request path. Tapping finish reads both fields with spaces
 * removed, checks them, and posts the RSA-encrypted password. Success shows a toast, refreshes
 * home data, deletes the stored "login_wap" preference, opens the login screen and closes this
 * one; failure toasts the mapped error message.
 */
package com.caltetix.activitys.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.CheckUtil;
import com.caltetix.marsbase.utils.RsaUtil;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 重置密码
 */
@EActivity
public class ResetPasswordActivity extends BaseActivity {
	private static final String TAG = "ResetPasswordActivity";
	@ViewById
	EditText newPasswordEditText, newPasswordAgainEditText;
	@ViewById
	Button finishButton;
	private int type;
	private String userId;
	private ProgressDialog progressDialog;
	public final static int TYPE_RESET_PASSWORD = 1;
	public final static int TYPE_RETRIEVE_PASSWORD = 2;
	/**
	 * Intent extra key for the flow type, which initHeadView compares with TYPE_RETRIEVE_PASSWORD.
	 */
	public final static String INIT_PARAM_TYPE="type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZFBLog.e(TAG, "onCreate");
		AppManager.getAppManager().addActivity(this);
		progressDialog=getProgressDialog(this);
		// If the extra is missing, the flow defaults to TYPE_RESET_PASSWORD.
		type=getIntent().getIntExtra(INIT_PARAM_TYPE, TYPE_RESET_PASSWORD);
		// Read once here and formatted into the request path, so userId "42" gives
		// .../saturn/42/password/reset.
		userId = getIntent().getStringExtra("userId");
		initView();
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
		setContentView(R.layout.activity_reset_password);
		initHeadView();
	}

	@Override
	protected void initHeadView() {
		findHeadView();
		// Any value other than TYPE_RETRIEVE_PASSWORD, including unknown ones, gets the reset
		// title.
		if (type == TYPE_RETRIEVE_PASSWORD) {
			setCenterTitle(getString(R.string.retrieve_pwd));
		} else {
			setCenterTitle(getString(R.string.reset_pwd));
		}
	}

	@Click(R.id.finishButton)
	void clickFinish() {
		String newPassword = StringUtil.getNoSpaceTextFrom(newPasswordEditText);
		String newPasswordAgain = StringUtil.getNoSpaceTextFrom(newPasswordAgainEditText);
		try {
			// Throws CheckException when the two entries fail the check. Its message is toasted
			// and nothing is sent.
			CheckUtil.checkPassword(newPassword, newPasswordAgain);
			postPassword(newPassword);
		} catch (CheckException e) {
			showBottomToast(e.getMsg());
		}
	}

	private void postPassword(final String pwd) {
		ZFBLog.e(TAG, "postPassword");
		progressDialog.show();
		ZFBRequestSucceed<String> succeedListener=new ZFBRequestSucceed<String>() {
			@Override
			public void onSucceed(String data) {
				progressDialog.cancel();
				ZFBLog.e(TAG, data);
				showBottomToast(CheckResultEnum.PASSWORD_RESET_SUCCESS.getMsg());
				AppManager.getAppManager().finishUpActivity();
				BaseActivity.RefreshHomeData();
				//重启登录页面(用于更改了密码，需要重新登录)，并且结束当前页面
				SharedPreferencesUtil.deleteDataFromSharePreferences("login_wap");
				startActivity(LoginActivity_.class,null);
				doBackwardAction();
			}
		};
		ZFBRequestFailure failureListener=new ZFBRequestFailure() {
			@Override
			public void onFailure(int code) {
				progressDialog.cancel();
				ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
				showBottomToast(errorCodeMapping(code));

			}

			@Override
			public String errorCodeMapping(int code) {
				return RequestResultEnum.getMsgFromCode(code);
			}
		};
		String url = String.format("http://backend.example/saturn/%s/password/reset", userId);
		// 1 = POST
		ZFBStringRequest request = new ZFBStringRequest(1, url, succeedListener,
				failureListener);

		HashMap<String, String> params = new HashMap<String, String>();

		// The body carries only the encrypted password; the user is identified by the URL path.
		params.put("password", RsaUtil.encrypt2HexString(pwd));
		request.setParamsData(params);

		ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);

	}

	@Click(R.id.back)
	void doBack() {
		doBackwardAction();
	}

	@Override
	protected void doBackwardAction() {
		// Requests tagged TAG are cancelled before AppManager removes the activity; this also runs
		// at the end of the success listener.
		ZFBApplication.getInstance().cancelPendingRequest(TAG);
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBackwardAction();
		}
		return super.onKeyDown(keyCode, event);
	}

}
