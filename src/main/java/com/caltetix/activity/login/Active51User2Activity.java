/*
 * Second step of account activation: shows the number from the "mobile" extra, lets the user
 * resend the SMS code once a one-minute wait runs out, and submits the code with an RSA-encrypted
 * password. Both requests report to doOnNetworkSuccess, which tells them apart by tag. The wait is
 * measured from the send time stored under "vc_wap", and doRegetVc rewrites that time so
 * Active51User1Activity sees the resend too. Once activation succeeds and the user confirms, all
 * activities but the main one are removed, the "vc_wap" preferences are deleted and the login
 * screen opens.
 */
package com.caltetix.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
public class Active51User2Activity extends BaseActivity {
    @StringRes(R.string.user_new_mobileAndPwd)
    String useNewMobileAndPwd;
    @StringRes(R.string.success_active_account)
    String successActiveAccount;
    @StringRes(R.string.re_send_sms)
    String reSendSms;
    @StringRes(R.string.account_active)
    String accountActive;
    @StringRes(R.string.wrong_vc)
    String wrongVc;
    @StringRes(R.string.wrong_pwd)
    String wrongPwd;
    private static final String TAG =  "Active51user2Activity";

	@ViewById
	Button buttonActive51user;
	
	@ViewById(R.id.relativeLayoutRegetVc)
	View viewRegetVc;
	@ViewById(R.id.textViewRegetVc)
	TextView tvRegetVc;
	@ViewById(R.id.textViewMobile)
	TextView tvMobile;

	private long getVcCodeTime;
    /**
     * Tags that route a reply in doOnNetworkSuccess: 1 for a resent code, 2 for the activation
     * request.
     */
    private static int tagVerify51user = 1;
    private static int tagActive51user = 2;
    private String strMobile;
    /**
     * Current countdown, replaced by each onStart and each resend and cancelled in onStop so it
     * does not run while the screen is hidden.
     */
    private MyCountDownTimer timeCounter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active51user2);
		ExitApplication.getInstance().addActivity(this);

		strMobile = getIntent().getStringExtra("mobile");
        tvMobile.setText(strMobile);

        getVcCodeTime = getLongDataFromSharePreferences("vc_wap", "getVerifyCodeTime");
        
        setHeaderTitle(accountActive);
        
        ViewGroup.LayoutParams param = buttonActive51user.getLayoutParams();
        param.width = getScreenWidth()-20;
        buttonActive51user.setLayoutParams(param);
	}
	
	@SuppressWarnings("deprecation")
    @Override
    protected void onStart() {
        super.onStart();
        // Count down whatever remains of the one-minute wait since the last code was sent
        timeCounter = new MyCountDownTimer(60000L-(System.currentTimeMillis() - getVcCodeTime), 1000);
        // If the code went out 20 seconds ago, the timer gets 40000 ms and the label starts near
        // 40. If more than a minute has passed, the duration is zero or negative, and
        // CountDownTimer.start calls onFinish at once, which re-enables the link.
        timeCounter.start();
    }

    @Override
    protected void onStop() {
        if (timeCounter != null) {
            timeCounter.cancel();
        }
        super.onStop();
    }

    @Override
    protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, 
        JSONObject data, Header[] cookies) {
        if (data != null) {
            // A resend reply only refreshes the stored cookie and shows a notice; the countdown
            // already started in doRegetVc.
            if (httpHelper.getTag() == tagVerify51user) {
                saveDataToSharePreferences("vc_wap", "verifyCodeCookie", "PYCKET_ID=" + readCookie(cookies, "PYCKET_ID"));
                new TipsDialog(this, R.layout.dialog_tips, "验证码已发送").setOnOkClick(null);
            } else if (httpHelper.getTag() == tagActive51user) {
            	 TipsDialog dialog = new TipsDialog(this, R.layout.dialog_tips, useNewMobileAndPwd,successActiveAccount);
                 dialog.setOnOkClick(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         ExitApplication.getInstance().removeActivityExceptMain();
                         // Deleting "vc_wap" drops the saved number, send time and cookie, so the
                         // first screen later starts empty and with no shortcut.
                         deleteDataFromSharePreferences("vc_wap");
                         Intent intent = new Intent();
                         intent.setClass(Active51User2Activity.this, LoginActivity_.class);
                         startActivity(intent);
                     }
                });
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.WRONG_RESPONSE_FROM_SERVER),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Click(R.id.relativeLayoutRegetVc)
    protected void doRegetVc() {
        // The timer and saved send time are set before the request starts, so the link stays
        // disabled for a minute whether or not a reply arrives.
        timeCounter = new MyCountDownTimer(60000L, 1000);
        timeCounter.start();
        getVcCodeTime = System.currentTimeMillis();
        saveDataToSharePreferences("vc_wap", "getVerifyCodeTime", getVcCodeTime);
        SuffixHttpHelper httpRequest = new SuffixHttpHelper(Active51User2Activity.this,
                "regist/verifym51activate.htm", myHttpLisenter);
        httpRequest.setTag(tagVerify51user);
        httpRequest.addParam("mobile", strMobile);
        httpRequest.start();
    }

	@SuppressWarnings("deprecation")
    @Click(R.id.buttonActive51user)
    protected void doActive51user() {

        EditText edVerifyCode = (EditText) findViewById(R.id.editTextVerifyCode);
        String strVerifyCode = edVerifyCode.getText().toString();
        // The code must be 4 to 6 letters or digits: "a1b2" passes and "abc" fails. Either check
        // failing shows a toast and sends nothing.
        if (StringUtil.isNullOrWhiteSpace(strVerifyCode)
            || !ValidatorUtil.matches("^[0-9a-zA-Z]{4,6}$", strVerifyCode)) {
            showMiddleToast(wrongVc);
            return;
        }
        
        EditText edPassword = (EditText) findViewById(R.id.editTextPassword);
        String strPassword = edPassword.getText().toString();
        // The password must be 6 to 16 characters of any kind except line breaks.
        if (StringUtil.isNullOrWhiteSpace(strPassword)
            || !ValidatorUtil.matches("^.{6,16}$", strPassword)) {
        	showMiddleToast(wrongPwd);
            return;
        }
        // Only the hex form of the RSA-encrypted password is sent; the number and code go as
        // entered.
        strPassword = RsaUtil.encrypt2HexString(strPassword);

        SuffixHttpHelper httpRequest = new SuffixHttpHelper(Active51User2Activity.this,
            "regist/dom51activate.htm", myHttpLisenter);
        httpRequest.setTag(tagActive51user);
        httpRequest.addParam("mobile", strMobile);
        httpRequest.addParam("verifyCode", strVerifyCode);
        httpRequest.addParam("password", strPassword);
        httpRequest.start();
    }

    /**
     * Building a timer disables the resend area. Each tick shows the label with whole seconds
     * left, so 40500 ms shows 40. onFinish makes the area clickable again and shows the plain
     * label in blue.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            viewRegetVc.setClickable(false);
        }

		@Override
        public void onTick(long millisUntilFinished) {
            tvRegetVc.setText(String.format("%s(%s)", reSendSms,millisUntilFinished / 1000));
            tvRegetVc.setTextColor(getApplicationContext().getResources().getColor(R.color.font_black));
        }

        @SuppressWarnings("deprecation")
		@Override
        public void onFinish() {
            viewRegetVc.setClickable(true);
            tvRegetVc.setText(reSendSms);
            tvRegetVc.setTextColor(getApplicationContext().getResources().getColor(R.color.blue));
        }
    }
}
