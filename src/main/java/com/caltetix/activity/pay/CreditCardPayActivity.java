/*
 * Runs a credit-card payment for one rental order, in one of two flows chosen by the
 * "hasAlreadyPaid" extra. On a first payment the user picks a bank, may type a name and ID number,
 * and the server's trade number is handed to the quick-pay SDK, whose result comes back through
 * onActivityResult. On a repeat payment the saved card is shown, a trade number is fetched to
 * request an SMS code, and the typed code is confirmed with the server. Every request goes through
 * one listener, and doOnNetworkSuccess routes each reply by the helper's tag. A 60-second resend
 * countdown is kept in shared preferences so it carries over when the screen is reopened.
 */
package com.caltetix.activity.pay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallanex.quickpay.UmpPayInfoBean;
import com.dallanex.quickpay.DallanexQuickPay;
import com.caltetix.BLL.RentService;
import com.caltetix.BLL.UserService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.marsbase.enums.RealNameStateEnum;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.ValidatorUtil;
import com.caltetix.marsbase.entitys.CreditCard;
import com.caltetix.dbmodels.CreditCardInfoFromServer;
import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.dbmodels.user.User;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class CreditCardPayActivity extends BaseActivity {

	/**
	 * Request code given to the quick-pay SDK; onActivityResult matches on it to read the payment
	 * result, apart from code 1 used for the bank chooser.
	 */
	private final static int PAY_REQUEST_CODE = 10000;
	private final static String TAG = "CreditCardPayActivity";

	/**
	 * Tags set on each http helper so the shared callbacks can tell which of the three requests
	 * answered.
	 */
	private final static int TAG_GET_TRADE_NO = 1;
	private final static int TAG_GET_VERIFY_CODE = 2;
	private final static int TAG_CONFIRM_TRADE = 3;

	private Long orderId;
	private String payAmount;
	@StringRes(R.string.credit_card_pay)
	String headerText;
	@ViewById(R.id.text_view_amount_to_pay)
	TextView textViewAmountToPay;

	@ViewById(R.id.btn_choose_bank)
	View btnChooseBank;

	@ViewById(R.id.text_view_choose_bank)
	TextView textViewChooseBank;
	@ViewById(R.id.choosed_bank_container)
	View choosedBankContainer;
	
	@ViewById(R.id.bank_img)
	ImageView imageViewChoosedBank;
	@ViewById(R.id.text_view_bank_name)
	TextView textViewBankName;

	@ViewById(R.id.first_time_pay_container)
	LinearLayout firstTimePayContainer;
	@ViewById(R.id.not_first_time_pay_container)
	LinearLayout notFirstTimePayContainer;

	@ViewById(R.id.username_container)
	LinearLayout usernameContainer;
	@ViewById(R.id.credit_card_username_container)
	LinearLayout creditCardUsernameContainer;
	@ViewById(R.id.text_view_username)
	TextView textViewUsername;
	@ViewById(R.id.edit_text_username)
	EditText editTextUsername;
	@ViewById(R.id.id_card_container)
	LinearLayout idCardContainer;
	@ViewById(R.id.edit_text_id_card)
	EditText editTextIdCard;

	@ViewById(R.id.btn_get_verify_code)
	Button btnGetVerifyCode;
	@ViewById(R.id.checkbox_bind_bank_card)
	CheckBox checkBoxBindBankCard;

	@ViewById(R.id.text_view_credit_card_info)
	TextView textViewCreditCardInfo;
	@ViewById(R.id.text_view_phone)
	TextView textViewPhone;
	@ViewById(R.id.edit_text_verify_code)
	EditText editTextVerifyCode;

	@ViewById(R.id.image_view_bank)
	ImageView imageViewBank;
	@ViewById(R.id.text_view1)
	TextView textViewCreditCardPersonalUser;
	private Long userId;

	/**
	 * Chooses the flow: true means a saved card with SMS confirmation, false means bank choice and
	 * SDK payment.
	 */
	private boolean hasAlreadyPaid;
	/**
	 * Set only in the first-payment flow when the stored user has passed real-name review; the
	 * saved name and ID number are then used instead of the input fields.
	 */
	private boolean hasPassedAudit;

	private String username;
	private String idCard;

	private OrderRecord orderRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_credit_card_pay);
		ExitApplication.getInstance().addActivity(this);

		setHeaderTitle(headerText);

		userId = getCurrentUserId();

		Intent intent = getIntent();
		orderId = intent.getLongExtra("orderId", 0L);
		payAmount = intent.getStringExtra("payAmount");
		orderRecord = RentService.getOrderRecordByOrderId(getHelper(), orderId);
		textViewAmountToPay.setText(payAmount);
		hasAlreadyPaid = intent.getBooleanExtra("hasAlreadyPaid", false);
		// The saved card must arrive in the intent here, because every later step of this flow
		// reads its server info.
		if (hasAlreadyPaid) { // 不是第一次支付
			choosedCreditCard = (CreditCard) intent
					.getSerializableExtra("choosedCreditCard");
			firstTimePayContainer.setVisibility(View.GONE);
			notFirstTimePayContainer.setVisibility(View.VISIBLE);
			CreditCardInfoFromServer creditCardInfoFromServer = choosedCreditCard
					.getCreditCardInfoFromServer();
			imageViewBank.setImageResource(choosedCreditCard.getResId());
			textViewCreditCardInfo.setText(choosedCreditCard.getName() + "(***"
					+ creditCardInfoFromServer.getLastFourCardId() + ")");
			String mobile = creditCardInfoFromServer.getMobile();
			// Masks the middle of the phone number and expects at least seven characters, e.g.
			// "13812345678" shows as "138****5678".
			textViewPhone.setText(mobile.substring(0, 3) + "****"
					+ mobile.substring(7));
		} else { // 第一次支付
			User user = UserService.getUserFromDbByUserId(getHelper(), userId);
			if (user.getRealNameState() == RealNameStateEnum.Pass.getCode()) {
				hasPassedAudit = true;
				username = user.getUserName();
				textViewCreditCardPersonalUser.setVisibility(View.GONE);
				creditCardUsernameContainer.setVisibility(View.VISIBLE);
				// Hides the first character of the real name, e.g. a three-character name shows as
				// "*" plus its last two characters.
				String temp = "*" + username.substring(1);
				textViewUsername.setText(temp);
				idCard = user.getCredentialNo();
				usernameContainer.setVisibility(View.GONE);
				idCardContainer.setVisibility(View.GONE);
			}

			// The bank chooser gets the current card, if any, so it can show it as selected; its
			// result returns under request code 1.
			btnChooseBank.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CreditCardPayActivity.this,
							ChooseBankActivity_.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("payAmount", payAmount);
					if (choosedCreditCard == null) {
						intent.putExtra("already_has_a_bank",
								false);
					} else {
						intent.putExtra("already_has_a_bank",
								true);
						intent.putExtra("choosed_credit_card",
								choosedCreditCard);
					}
					startActivityForResult(intent, 1);
				}

			});
		}
		// 继续上次未结束的验证码倒计时
		if (getBooleanDataFromSharePreferences("vc_wap",
				"already_request_verify_code")) {
			// Resumes with the time left from the saved request time, e.g. a code requested 25
			// seconds ago restarts the countdown at 35000 ms.
			timeCounter = new MyCountDownTimer(
					60000L
							- (System.currentTimeMillis() - getLongDataFromSharePreferences(
									"vc_wap", "getVerifyCodeTime")),
					1000L);
			timeCounter.start();
		}
	}

	@Click(R.id.text_view_service_agreement)
	public void onServiceAgreementBtnClick() {
		Intent intent = new Intent(this, QuickPayServiceAgreementActivity_.class);
		startActivity(intent);
	}

	@Click(R.id.btn_get_verify_code)
	public void onGetVerifyCodeBtnClick() {
		// The timer constructor disables the button at once, so it can't be tapped again while the
		// trade-number request is in flight.
		timeCounter = new MyCountDownTimer(60000L, 1000L);
		timeCounter.start();

		// The time and flag are saved so that onCreate can resume the countdown if the screen is
		// left and reopened.
		saveDataToSharePreferences("vc_wap", "getVerifyCodeTime",
				System.currentTimeMillis());
		saveDataToSharePreferences("vc_wap", "already_request_verify_code",
				true);
		// In the repeat flow a new trade number is fetched first; its success handler then sends
		// the SMS code request.
		acquireTradeNo(false);
	}

	@Click(R.id.btn_pay_now)
	public void onPayNowBtnClick() {
		if (hasAlreadyPaid) {
			String verifyCode = editTextVerifyCode.getText().toString().trim();
			if ("".equals(verifyCode)) {
				showMiddleToast("请输入验证码");
			} else {
				// tradeNo must already hold the value from a successful trade-number request
				// started by the verify-code button, or an empty trade number is sent.
				SuffixHttpHelper httpHelper = new SuffixHttpHelper(this,
						"onetouch/confirmtrade.htm", myHttpLisenter);
				CreditCardInfoFromServer creditCardInfoFromServer = choosedCreditCard
						.getCreditCardInfoFromServer();
				httpHelper.setTag(TAG_CONFIRM_TRADE);
				httpHelper.addParam("busi_agreement",
						creditCardInfoFromServer.getBusiAgreement());
				httpHelper.addParam("pay_agreement",
						creditCardInfoFromServer.getPayAgreement());
				httpHelper.addParam("tradeno", tradeNo);
				httpHelper.addParam("verify_code", verifyCode);
				Log.e(TAG, "busi_agreement: " + " pay_agreement : ");
				httpHelper.start();
			}
		} else {
			if (choosedCreditCard == null) {
				showMiddleToast("请选择银行");
			} else {
				boolean needToValidate = false;
				// Name and ID number are checked only when the user hasn't passed review and the
				// chosen card supports real-name audit; otherwise the request goes out without an
				// ID number.
				if (!hasPassedAudit && choosedCreditCard.isSupportRealNameAudit()) {
					needToValidate = true;
					String username = editTextUsername.getText().toString()
							.trim();
					if ("".equals(username)) {
						showMiddleToast("请输入姓名");
						return;
					} else {
						boolean matches = ValidatorUtil.matches(
								"^[\\u0391-\\uFFE5]{2,8}$", username);
						if (!matches) {
							showMiddleToast("请输入正确的姓名");
							return;
						}
					}

					// The payer's name may not equal the payee name stored on the order record.
					if (username.equals(orderRecord.getPayeeName())) {
						showMiddleToast("付款人姓名与收款人姓名不能相同");
						return;
					}

					String idCard = editTextIdCard.getText().toString().trim();
					if ("".equals(idCard)) {
						showMiddleToast("请输入身份证号");
						return;
					} else {
						// Requires 17 digits followed by a digit or x/X, 18 characters in all.
						boolean matches = ValidatorUtil.matches(
								"^(\\d{17}(\\d|x|X))$", idCard);
						if (!matches) {
							showMiddleToast("请输入18位的身份证号，最后一位可为X");
							return;
						}
					}
				}
				acquireTradeNo(needToValidate);
			}
		}
	}

	/**
	 * Posts the order id and amount; the reply holds the trade number and a payment request id.
	 * Only one attempt is made, with a timeout of 20.
	 */
	private void acquireTradeNo(boolean needToValidate) { // id、pay_amount--->trade_no
		SuffixHttpHelper httpHelper = new SuffixHttpHelper(this,
				"onetouch/newtrade.htm", myHttpLisenter);
		httpHelper.setTag(TAG_GET_TRADE_NO);
		httpHelper.setTimeout(20);
		httpHelper.setMaxTimes(1);
		httpHelper.addParam("orderId", orderId);
		httpHelper.addParam("payAmount", payAmount);
		if (needToValidate) {
			String idCard = editTextIdCard.getText().toString().trim();
			httpHelper.addParam("idCard", idCard);
		}
		Log.e(TAG, "orderId : " + orderId + " payAmount : " + payAmount);
		httpHelper.start();
	}

	/**
	 * Selected card: taken from the intent in the repeat flow, or from the bank chooser result in
	 * the first-payment flow.
	 */
	private CreditCard choosedCreditCard;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// A cancelled chooser leaves the previous card and layout unchanged.
			if (resultCode == RESULT_OK) {
				choosedCreditCard = (CreditCard) data
						.getSerializableExtra("choosed_credit_card");
				textViewChooseBank.setVisibility(View.GONE);
				choosedBankContainer.setVisibility(View.VISIBLE);
				imageViewChoosedBank.setImageResource(choosedCreditCard
						.getResId());
				textViewBankName.setText(choosedCreditCard.getName());
	
				// For unreviewed users the name and ID fields follow the chosen card's real-name
				// support, so switching banks shows or hides them.
				if (!hasPassedAudit) {
					if (choosedCreditCard.isSupportRealNameAudit()) {
						usernameContainer.setVisibility(View.VISIBLE);
						idCardContainer.setVisibility(View.VISIBLE);
					} else {
						usernameContainer.setVisibility(View.GONE);
						idCardContainer.setVisibility(View.GONE);
					}
				}
			}
			break;
		case PAY_REQUEST_CODE:
			// Reads the SDK's result; only a trimmed code of "0000" leads to the confirmation
			// screen, and other codes leave the user on this screen.
			if (data != null) {
				String umpResultCode = data.getStringExtra("umpResultCode");
				Log.e("CreditCardPayActivity", resultCode + " umpResultMessage:"
						+ data.getStringExtra("umpResultMessage")
						+ "\n umpResultCode:" + umpResultCode + "\n orderId:"
						+ data.getStringExtra("orderId"));

				if (umpResultCode != null) {
					umpResultCode = umpResultCode.trim();
					if (umpResultCode.equals("0000")) {
						paySuccess();
					} else if (umpResultCode.equals("1001")) {
					} else if (umpResultCode.equals("1002")) {
					}
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Filled from the "orderId" field of the trade-number reply and passed on to the confirmation
	 * screen.
	 */
	private String payRequestId;
	private String tradeNo;

	/**
	 * Opens the confirmation screen. "is_first_pay" is "1", with the typed name and ID number,
	 * only when this is a first payment by an unreviewed user on a card with real-name support;
	 * otherwise it is "0".
	 */
	private void paySuccess() {
		String isFirstPay = "0";
		Intent intent = new Intent(CreditCardPayActivity.this,
				PayConfirmActivity_.class);
		if (!hasAlreadyPaid && !hasPassedAudit && choosedCreditCard.isSupportRealNameAudit()) {
			username = editTextUsername.getText().toString().trim();
			idCard = editTextIdCard.getText().toString().trim();
			intent.putExtra("username", username);
			intent.putExtra("idCard", idCard);
			isFirstPay = "1";
		}
		intent.putExtra("orderId", orderId);
		intent.putExtra("payRequestId", payRequestId);
		intent.putExtra("payAmount", payAmount);
		intent.putExtra("is_first_pay", isFirstPay);
		startActivity(intent);
	}

	/**
	 * Posted to the UI thread because it reads input views and starts the SDK activity. The SDK
	 * result comes back to onActivityResult under PAY_REQUEST_CODE.
	 */
	@UiThread
	protected void quickPay(String tradeNo) {
		UmpPayInfoBean infoBean = new UmpPayInfoBean();
		// Holder details are filled only for cards with real-name support, from the input fields
		// or from the reviewed user's saved data.
		if (choosedCreditCard.isSupportRealNameAudit()) {
			String username;
			String idCard;
			if (!hasPassedAudit) {
				username = editTextUsername.getText().toString().trim();
				idCard = editTextIdCard.getText().toString().trim();
			} else {
				username = this.username;
				idCard = this.idCard;
			}
			infoBean.setCardHolder(username);
			infoBean.setIdentityCode(idCard); 
			infoBean.setEditFlag("0");
		}
		// The user id is passed only when the bind checkbox is ticked; otherwise null goes to the
		// SDK.
		String userId = null;
		if (checkBoxBindBankCard.isChecked()) {
			userId = this.userId.toString();
		}
		DallanexQuickPay.requestPayWithBind(this, tradeNo, userId, "1", choosedCreditCard.getCode(), infoBean, PAY_REQUEST_CODE);
	}

	private ProgressDialog progressDialog;

	@Override
	protected void doOnBegin(BaseHttpHelper httpHelper) {
		super.doOnBegin(httpHelper);
		Log.e(TAG, "begin acquire tradeNo");
		// The dialog is shown only in the first-payment flow, so the success handler cancels it
		// only under the same condition.
		if (!hasAlreadyPaid) {
			progressDialog = ProgressDialog.show(this, "", "正在处理中...", false,
					false);
		}
	}

	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		Log.e(TAG, data.toString());
		if (!hasAlreadyPaid) {
			progressDialog.cancel();
		}

		int tag;
		try {
			tag = httpHelper.getTag();
			if (tag == TAG_GET_TRADE_NO) {
				int code = data.getInt("code");
				if (code == 1) {
					JSONObject tradeInfo = data.getJSONObject("data");
					String tradeNo = tradeInfo.getString("tradeNo");
					payRequestId = tradeInfo.getString("orderId");

					// A first payment goes straight to the SDK; a repeat payment keeps the trade
					// number for the later confirm request and asks for the SMS code.
					if (!hasAlreadyPaid) {
						quickPay(tradeNo);
					} else {
						this.tradeNo = tradeNo;
						acquireVerifyCode();
					}
				} else {
					// A non-1 code shows the server's message and leaves the user on this screen.
					showMiddleToast(data.getString("msg"));
				}
			} else if (tag == TAG_GET_VERIFY_CODE) {
				Log.e(TAG, "get verify code");
			} else if (tag == TAG_CONFIRM_TRADE) {
				Log.e(TAG, "confirm trade");
				int code = data.getInt("code");
				if (code == 1) {
					paySuccess();
				} else {
					showMiddleToast(data.getString("msg"));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the saved card's two agreement values with the trade number; the reply is only logged,
	 * and the user then types the code that arrives.
	 */
	private void acquireVerifyCode() {
		SuffixHttpHelper httpHelper = new SuffixHttpHelper(this,
				"onetouch/verifycode.htm", myHttpLisenter);
		CreditCardInfoFromServer creditCardInfoFromServer = choosedCreditCard
				.getCreditCardInfoFromServer();
		httpHelper.setTag(TAG_GET_VERIFY_CODE);
		httpHelper.addParam("busi_agreement",
				creditCardInfoFromServer.getBusiAgreement());
		httpHelper.addParam("pay_agreement",
				creditCardInfoFromServer.getPayAgreement());
		httpHelper.addParam("tradeno", tradeNo);
		httpHelper.start();

	}

	@Override
	protected void doOnNetworkFailed(BaseHttpHelper httpHelper, String errorMsg) {
		super.doOnNetworkFailed(httpHelper, errorMsg);
		// The dialog may never have been created in the repeat flow, hence the null check; only a
		// failed confirm request shows a payment-failure toast.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		if (httpHelper.getTag() == TAG_CONFIRM_TRADE) {
			showMiddleToast("支付失败");
		}
	}

	@Override
	protected void doOnNetworkError(BaseHttpHelper httpHelper, String errosMsg) {
		super.doOnNetworkError(httpHelper, errosMsg);
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		if (httpHelper.getTag() == TAG_CONFIRM_TRADE) {
			showMiddleToast("支付失败");
		}
	}

	private MyCountDownTimer timeCounter;

	/**
	 * Stops the timer so it won't touch views after the activity is gone; the saved flag remains,
	 * so a reopened screen resumes the countdown.
	 */
	@Override
	public void onDestroy() {
		if (timeCounter != null) {
			timeCounter.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Counts down on the verify-code button, showing the seconds left each second and resetting
	 * the button and the saved flag when done.
	 */
	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			btnGetVerifyCode.setClickable(false);
			btnGetVerifyCode.setBackgroundResource(R.drawable.shape_acquire_verify_code_btn_count_down);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds by integer division, e.g. 34500 ms left displays 34.
			btnGetVerifyCode.setText(String.format("%s秒后重新获取",
					millisUntilFinished / 1000L));
		}

		@Override
		public void onFinish() {
			btnGetVerifyCode.setText("获取验证码");
			btnGetVerifyCode.setClickable(true);
			btnGetVerifyCode.setBackgroundResource(R.drawable.button_yellow);
			// Clearing the flag keeps a later onCreate from restarting a countdown that has
			// already ended.
			saveDataToSharePreferences("vc_wap",
					"already_request_verify_code", false);
		}

	}

}
