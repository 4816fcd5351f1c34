/*
 * Takes a mobile number as the first step of setting up an account, confirms an SMS send with the
 * user, and posts the number to the Alipay activation verify endpoint. A non-null reply saves the
 * PYCKET_ID cookie, the number and the send time under "vc_wap", then opens ActiveAlipay2Activity_
 * with the "mobile" extra. A Next tap for the same number within a minute of that saved time skips
 * the request. The second screen updates the same send time when it resends.
 */
package com.caltetix.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.utils.ValidatorUtil;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.ConfirmDialog;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class ActiveAlipay1Activity extends BaseActivity {
    @StringRes(R.string.account_set)
    String accountSet;
    @StringRes(R.string.wrong_mobile)
    String wrongMobile;
    private static final String TAG =  "ActiveAlipay1Activity";

	@ViewById
	Button buttonNext;
	
	@ViewById(R.id.editTextMobile)
	public EditText etMobile;

    private String strMobile;
    /**
     * Number that last received a code; null when nothing is stored, in which case equals(null) is
     * false and every Next tap goes through validation and the dialog.
     */
    private String strMobileSaved;
    private long getVcCodeTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activealipay1);
		ExitApplication.getInstance().addActivity(this);

        // Read here and again when Next is pressed, so a resend from the second screen is
        // taken into account.
        getVcCodeTime = getLongDataFromSharePreferences("vc_wap", "getVerifyCodeTime");
        strMobileSaved = getDataFromSharePreferences("vc_wap", "verifyCodeMobile");
        // Refilling the field with the stored number makes the within-a-minute shortcut reachable
        // without retyping.
        if (strMobileSaved != null) {
            etMobile.setText(strMobileSaved);
        }
        
        setHeaderTitle(accountSet);
        
        ViewGroup.LayoutParams param = buttonNext.getLayoutParams();
        // Makes the button 20 narrower than the width getScreenWidth reports.
        param.width = getScreenWidth()-20;
        buttonNext.setLayoutParams(param);
	}
	
    @Override
    public void doOnNetworkSuccess(BaseHttpHelper httpHelper,JSONObject data, Header[] cookies) {
	    if (data != null) {
	        // Every non-null reply is treated as a sent code; saving the number and current time
	        // here is what starts both the shortcut window and the countdown on the next screen.
	        saveDataToSharePreferences("vc_wap", "verifyCodeCookie", "PYCKET_ID=" + readCookie(cookies, "PYCKET_ID"));
                    strMobileSaved = strMobile;
                    saveDataToSharePreferences("vc_wap", "verifyCodeMobile", strMobile);
                    getVcCodeTime = System.currentTimeMillis();
                    saveDataToSharePreferences("vc_wap", "getVerifyCodeTime", getVcCodeTime);
                    Intent intent = new Intent();
                    intent.setClass(this, ActiveAlipay2Activity_.class);
                    intent.putExtra("mobile", strMobile);
                    startActivity(intent);
	    } else {
	        Toast.makeText(getApplicationContext(),
	            getString(R.string.WRONG_RESPONSE_FROM_SERVER),
	            Toast.LENGTH_SHORT).show();
	    }
    }
    
    @SuppressWarnings("deprecation")
	@Click(R.id.buttonNext)
    protected void goToActiveAlipay2() {
        strMobile = etMobile.getText().toString();
        getVcCodeTime = getLongDataFromSharePreferences("vc_wap", "getVerifyCodeTime");
        // A code sent to the same number less than a minute ago is still valid
        if(System.currentTimeMillis() - getVcCodeTime < 60000L && strMobile.equals(strMobileSaved)) {
            Intent intent = new Intent();
            intent.setClass(this, ActiveAlipay2Activity_.class);
            intent.putExtra("mobile", strMobile);
            startActivity(intent);
        } else {
            // A number qualifies only as 11 digits beginning 13, 14, 15, 17 or 18, so a leading 16
            // or a 10-digit entry shows the wrong-number toast.
            if (StringUtil.isNullOrWhiteSpace(strMobile)
                || !ValidatorUtil.matches("^((13)|(14)|(15)|(17)|(18))\\d{9}$", strMobile)) {
                showMiddleToast(wrongMobile);
                return;
            } else {
                ConfirmDialog send_sms_dlg = ConfirmDialog.create2btnDialog(this,
                    R.layout.dialog_confirm,strMobile);
                send_sms_dlg.showSmsSendTo();
                send_sms_dlg.setOnCancelClick(null);
                // Nothing is sent until the user confirms the dialog; the untagged reply reaches
                // doOnNetworkSuccess through myHttpLisenter.
                send_sms_dlg.setOnOkClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SuffixHttpHelper httpRequest = new SuffixHttpHelper(ActiveAlipay1Activity.this,
                               "regist/verifyalipayactivate.htm", myHttpLisenter);
                        httpRequest.addParam("mobile", strMobile);
                        httpRequest.start();
                    }
                });
            }
        }
    } 
}
