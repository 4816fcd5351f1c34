/*
 * Lets the user choose a rent-payment reminder date and a mobile number, then posts both to
 * regist/dosetalertdate.htm. The submit button is enabled only when a date is chosen and the
 * number matches the mobile pattern. The phone field's text watcher and the date dialog both
 * re-run that check. On success a dialog that the back key cannot close appears, and its OK button
 * clears every activity except the main one.
 */
package com.caltetix.activity.login;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.ValidatorUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.BaseHttpListener;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.ChooseDateDialog;
import com.caltetix.wap.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class PayRemindSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_pay_remind_setting);
		setHeaderTitle("设置付房租提醒");
		
		editTextTel.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Re-checks after every edit, so the button tracks the phone field as the user
				// types.
				checkCanEnableButton();
			}
		});
	}

	@ViewById(R.id.text_view_remind_date)
	TextView textViewRemindDate;
	
	@ViewById(R.id.edit_text_tel)
	EditText editTextTel;
	
	@ViewById(R.id.btn_submit)
	Button btnSubmit;
	
	/**
	 * Stays null until the date dialog reports a choice; canEnableButton and the request both read
	 * it.
	 */
	private Date remindDate;
	
	@Click(R.id.btn_choose_date)
	public void onChooseDateBtnClick() {
		ChooseDateDialog dialog = new ChooseDateDialog(this);
		dialog.setOnDateChangedListener(new ChooseDateDialog.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(Date date) {
				remindDate = date;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				textViewRemindDate.setText(sdf.format(date));
				checkCanEnableButton();
			}
		});
		// Reopening the dialog starts from the previously chosen date.
		if (remindDate != null) {
			dialog.setInitialDate(remindDate);
		}
		dialog.show();
	}
	
	private void checkCanEnableButton() {
		btnSubmit.setEnabled(canEnableButton());
	}
	
	private boolean canEnableButton() {
		boolean canEnable = false;
		if (remindDate != null) {
			String tel = editTextTel.getText().toString().trim();
			// Example: " 13812345678 " is trimmed to 11 digits starting with 13 and passes;
			// "12812345678" fails.
			if (ValidatorUtil.matches("^((13)|(14)|(15)|(17)|(18))\\d{9}$", tel)) {
				canEnable = true;
			}
		}
		return canEnable;
	}
	
	@Click(R.id.btn_submit)
	public void onSubmitBtnClick() {
		sendRemindSettingToServer();
	}
	
	private void onSuccess() {
		// The dialog is shown first and its window content is then replaced with the custom
		// success layout.
		AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_success_message);
		window.setGravity(Gravity.CENTER);
		((TextView)window.findViewById(R.id.text_view_content)).setText("恭喜您，付房租提醒设置成功！");
		View btn = window.findViewById(R.id.btn_ok);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToMainActivity();
			}
		});
	}
	
	private void goToMainActivity() {
		// This activity registered itself with ExitApplication in onCreate, so it is closed along
		// with the others.
		ExitApplication.getInstance().removeActivityExceptMain();
	}
	
	private ProgressDialog progressDialog;
	
	private void sendRemindSettingToServer() {
		// The anonymous listener shows the progress dialog when the request begins and cancels it
		// in each result callback before delegating.
		SuffixHttpHelper httpHelper = new SuffixHttpHelper(this, "regist/dosetalertdate.htm", new BaseHttpListener(this){
			@Override
			public void onBegin(BaseHttpHelper httpHelper) {
				try{
					progressDialog = new ProgressDialog(PayRemindSettingActivity.this);
					progressDialog.show();
				} catch (Exception e) {
					Log.e("", e.toString());
				}
				
				super.onBegin(httpHelper);
			}
			
			@Override
			protected void doOnNetworkFailed(BaseHttpHelper httpHelper, String errorMsg) {
				progressDialog.cancel();
				super.doOnNetworkFailed(httpHelper, errorMsg);
			}
			
			@Override
			protected void doOnNetworkError(BaseHttpHelper httpHelper, String errosMsg) {
				progressDialog.cancel();
				super.doOnNetworkError(httpHelper, errosMsg);
			}
			
			@Override
			protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
					String originalData, JSONObject data,Header[] cookies) {
				progressDialog.cancel();
				PayRemindSettingActivity.this.onSuccess();
			}
		});
		
		httpHelper.addParam("type", 1);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The server receives the date as yyyy-MM-dd followed by 00:00:00, that is, midnight of
		// the chosen day.
		String alertDate = sdf.format(remindDate) +" 00:00:00";
		httpHelper.addParam("alertDate", alertDate);
		
		httpHelper.addParam("mobile", editTextTel.getText().toString().trim());
		
		httpHelper.setMaxTimes(1);
		
		httpHelper.start();
	}
}
