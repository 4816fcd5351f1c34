/*
 * Confirms a payment with the server and then sends the user on. onCreate reads the order and
 * payment request ids, starts a 30-second countdown shown in the waiting panel, and sends one
 * processnetpay request. username and idCard are set only when the is_first_pay extra is "1". On
 * success, the returned rent and user data are stored, and after a two-second pause the user goes
 * to order details when the paid rent matches the order total, or back to OnlinePayActivity_ to
 * pay the rest. Errors and failures of that request show the fail panel with the message.
 */
package com.caltetix.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.BLL.UserService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.activity.order.OrderDetailActivity_;
import com.caltetix.activity.order.OrderStartHelper;
import com.caltetix.marsbase.enums.RealNameStateEnum;
import com.caltetix.marsbase.utils.BigDecimal;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.user.User;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class PayConfirmActivity extends BaseActivity {
	
	private static final String TAG = "PayConfirmActivity";
	
	private long orderId;
	private String payRequestId;
	
	private double payAmount;
	
	@ViewById
	RelativeLayout relativeLayoutWaiting;
	
	@ViewById
	RelativeLayout relativeLayoutSuccess;
	
	@ViewById
	RelativeLayout relativeLayoutFail;
	
	@ViewById
	TextView textViewCount;
	
	@ViewById
	TextView textViewFail;
	
	/**
	 * Drives the waiting text. Its onFinish is also called directly to hide the waiting panel when
	 * a reply arrives, which does not stop the ticking.
	 */
	private MyCountDownTimer timeCounter;
	
	private DBHelper dbHelper;
	
	/**
	 * Tag of the processnetpay request; replies carrying other tags are ignored.
	 */
	private static int TAG_FIRST_REQUEST = 1;
	@SuppressWarnings("unused")
	private static int TAG_SECOND_REQUEST = 2;
	
	@StringRes(R.string.pay_confirm)
	String strPayConfirm;
	
	private String username;
	private String idCard;
	/**
	 * Raw is_first_pay extra. "1", after trimming, marks a first payment that also carries the
	 * name and ID card details.
	 */
	private String isFirstPay;
	
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payconfirm);
		
		dbHelper = getHelper();
		setHeaderTitle(strPayConfirm);
		
		final Intent intent=getIntent();
		orderId=intent.getLongExtra("orderId",0);
		payRequestId=intent.getStringExtra("payRequestId");
		// The order's amount: the payment screens send only this payment's amount, as text.
		payAmount = RentService.getOrderRecordByOrderId(dbHelper, orderId).getAmountMoney();
		isFirstPay = intent.getStringExtra("is_first_pay");
		if (isFirstPay != null && isFirstPay.trim().equals("1")) {
			username = intent.getStringExtra("username");
			idCard = intent.getStringExtra("idCard");
		}
		
		// Ticks every second for 30 seconds and is cancelled in onDestroy.
		timeCounter = new MyCountDownTimer(30000, 1000);
		timeCounter.start();
		
		long userId = getCurrentUserId();
		// Loaded here because the success handler needs its login code.
		user = UserService.getUserFromDbByUserId(dbHelper, userId);
		
		ExitApplication.getInstance().removeAndFinishUntilThisActivity(OrderDetailActivity_.class);
		processNetPay();
	}
	
	private void processNetPay() {
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(PayConfirmActivity.this,
				"payrent/processnetpay.htm", myHttpLisenter);
		httpRequest.setTag(TAG_FIRST_REQUEST);
		httpRequest.addParam("orderId", orderId);
		httpRequest.addParam("payRequestId", payRequestId);
		httpRequest.addParam("username", username);
		httpRequest.addParam("idCard", idCard);
		httpRequest.start();
	}

	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject data,Header[] headers) {
		try {
			int tag = httpHelper.getTag();
			if (tag == TAG_FIRST_REQUEST){
				JSONObject responseData=data.getJSONObject("data");
				// The id is replaced with the one saveRentData returns, and that id is used for
				// the lookups and screens below.
				orderId=RentService.saveRentData(dbHelper, responseData);
				JSONObject userPersonal = responseData.getJSONObject("userPersonal");
				UserService.parseUserData2Db(dbHelper, userPersonal, user.getLoginCode());
				// A successful first payment also marks the user's real-name check as passed,
				// using the name and ID card that were sent.
				if (isFirstPay != null && isFirstPay.trim().equals("1")) {
					UserService.setUserRealNameState(getHelper(),
							getCurrentUserId(), username, idCard,
							RealNameStateEnum.Pass.getCode());
				}

				timeCounter.onFinish();
				
				relativeLayoutSuccess.setVisibility(View.VISIBLE);
				BigDecimal rentPayed=RentService.getRentPayedByOrderId(dbHelper, orderId);
				// Fully paid: show order details; otherwise go back to pay the rest
				if (rentPayed.toString().equals(BigDecimal.getInstance(payAmount).toString())) {
					// The two-second delay keeps the success panel visible before the next screen
					// opens.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Bundle bundle = new Bundle();
							bundle.putLong("orderId", orderId);
							OrderStartHelper.start(PayConfirmActivity.this,
									OrderStartHelper.OrderDetailActivity_ID,
									bundle);
							finish();
						}
					}, 2000);	
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(
									PayConfirmActivity.this,
									OnlinePayActivity_.class);
							intent.putExtra("orderId", orderId);
							startActivity(intent);
							finish();
						}
					}, 2000);
				}
			}
		} catch (Exception e) {
			// Any failure while storing the reply hides the success panel and shows the fail panel
			// instead.
			Log.w(TAG, String.format("doOnNetworkSuccess failed:%s", e.getMessage()));
			timeCounter.onFinish();
			relativeLayoutSuccess.setVisibility(View.GONE);
			relativeLayoutFail.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		if (timeCounter != null) {
			// Cancelled so that no tick updates the views after the activity is gone.
			timeCounter.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void doOnNetworkError(BaseHttpHelper httpHelper, String errorMsg) {
		if (httpHelper.getTag() == TAG_FIRST_REQUEST) {
			timeCounter.onFinish();
			textViewFail.setText(errorMsg);
			relativeLayoutFail.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void doOnNetworkFailed(BaseHttpHelper httpHelper, String errorMsg) {
		if (httpHelper.getTag() == TAG_FIRST_REQUEST) {
			timeCounter.onFinish();
			textViewFail.setText(errorMsg);
			relativeLayoutFail.setVisibility(View.VISIBLE);
		}
	}
	
	@Click(R.id.buttonRePay)
	void rePay(){
		// Opens order details for this order; this screen is not finished here.
		Bundle bundle = new Bundle();
		bundle.putLong("orderId", orderId);
		OrderStartHelper.start(PayConfirmActivity.this,
				OrderStartHelper.OrderDetailActivity_ID, bundle);
	}
	
	/**
	 * Updates the waiting text on every tick and hides the waiting panel when the time runs out.
	 */
	private class MyCountDownTimer extends CountDownTimer{

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, rounded down: 29400 ms shows 29.
			textViewCount.setText(String.format("请稍等(%ss)", millisUntilFinished/1000));
		}

		@Override
		public void onFinish() {
			relativeLayoutWaiting.setVisibility(View.GONE);
		}
		
	}
}
