/*
 * Collects written feedback and submits it. The header's right text acts as the submit button, and
 * input shorter than ten characters is rejected with a toast. A successful reply builds a thanks
 * dialog whose OK button closes this screen.
 */
package com.caltetix.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.TipsDialog;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class FeedBackActivity extends BaseActivity {
	@ViewById
	EditText editTextFeedback;

	@StringRes(R.string.feedback)
	String strFeedBack;
	@StringRes(R.string.submit)
	String strSubmit;

	private static final String TAG = "FeedBackActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ExitApplication.getInstance().addActivity(this);
		setHeaderTitle(strFeedBack, "提交", null);
		showRightText();
	}
	
	@Override
	protected void redirectHeaderRight() {
		String userInput = editTextFeedback.getText().toString();
		// Blank or whitespace-only input fails the first test; otherwise the length counts
		// characters, so nine characters are rejected and ten are sent.
		if (StringUtil.isNullOrWhiteSpace(userInput) || userInput.length() < 10)
			showMiddleToast("请输入10个字以上的反馈意见");
		else {
			SuffixHttpHelper httpRequest = new SuffixHttpHelper(this,
					"general/submitfeedback.htm", myHttpLisenter);
			// The text is sent as the feedback parameter, and replies reach doOnNetworkSuccess
			// through myHttpLisenter from the base class.
			httpRequest.addParam("feedback", userInput);
			httpRequest.start();
		}
	}

	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		final TipsDialog dialog = new TipsDialog(this, R.layout.dialog_tips,
				"非常感谢您提交的反馈意见");
		dialog.setOnOkClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
	}
}
