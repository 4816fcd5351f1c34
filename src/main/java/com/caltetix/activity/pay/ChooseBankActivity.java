/*
 * Shows the user's saved credit cards and returns the tapped card to the calling activity as its
 * result, or, through the payment button, asks the server for a trade number and hands it to the
 * quick-pay SDK. The adapter reads the cards from SystemService, marks the card the caller passed
 * in as checked and records its row, so a tap on that row just closes the screen. The BaseActivity
 * network callbacks dispatch on the helper tag: a successful trade-number reply calls quickPay,
 * whose outcome arrives in onActivityResult, and code "0000" opens PayConfirmActivity_ with the
 * order id, payment request id and amount.
 */
package com.caltetix.activity.pay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallanex.quickpay.UmpPayInfoBean;
import com.dallanex.quickpay.DallanexQuickPay;
import com.caltetix.BLL.SystemService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.entitys.CreditCard;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.util.ListViewUtil;
import com.caltetix.wap.android.R;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class ChooseBankActivity extends BaseActivity {

	private String TAG = "ChooseBankActivity";

	/**
	 * Passed to the SDK so its outcome can be recognised in onActivityResult.
	 */
	private static final int PAY_REQUEST_CODE = 10000;
	private final static int TAG_GET_TRADE_NO = 1;

	@ViewById(R.id.list_view_bank)
	ListView listView;

	@StringRes(R.string.choose_bank)
	String headerText;

	private BaseAdapter adapter;
	private LayoutInflater inflater;

	private boolean alreadyHasABank;
	private CreditCard alreadyChoosedCreditCard;

	private Long orderId;
	private String payAmount;

	private ProgressDialog progressDialog;
	/**
	 * Written only in getView when a row matching the preselected card is bound; until then it
	 * keeps its default of 0.
	 */
	private int alreadyCheckedPosition;
	/**
	 * Taken from the server reply's data.orderId, not from the local orderId, and forwarded to the
	 * confirm screen.
	 */
	private String payRequestId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_old_choose_bank);
		inflater = LayoutInflater.from(this);
		setHeaderTitle(headerText);

		Intent intent = getIntent();
		// Falls back to 0 when the caller supplied no order id.
		orderId = intent.getLongExtra("orderId", 0);
		payAmount = intent.getStringExtra("payAmount");

		alreadyHasABank = intent.getBooleanExtra("already_has_a_bank", false);
		// The card is read only when the flag is set, and getView dereferences it under the same
		// flag.
		if(alreadyHasABank) 
			alreadyChoosedCreditCard = (CreditCard) intent.getSerializableExtra("choosed_credit_card");

		adapter = new CreditCardListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row that is already checked closes the screen without calling
				// setResult, so the caller gets Android's default RESULT_CANCELED.
				if(alreadyHasABank && alreadyCheckedPosition == position) {
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("choosed_credit_card", (CreditCard)adapter.getItem(position));
					setResult(RESULT_OK, intent);
					ChooseBankActivity.this.finish();
				}
			}
		});
		ListViewUtil.setListViewHeightBasedOnChildren(listView);
	}

	@Click(R.id.btn_payment)
	public void onChooseOtherBankClick() {
		// The dialog cannot be cancelled by the user; quickPay or a failed request dismisses it.
		progressDialog = ProgressDialog.show(this, "", "正在处理中...", false, false);
		acquireTradeNo();
	}

	private void acquireTradeNo(){
		SuffixHttpHelper httpHelper = new SuffixHttpHelper(this, "onetouch/newtrade.htm", this.myHttpLisenter);
		// The tag lets doOnNetworkSuccess tell this reply apart from other requests.
		httpHelper.setTag(TAG_GET_TRADE_NO);
		httpHelper.addParam("orderId", orderId);
		httpHelper.addParam("payAmount", payAmount);
		
		Log.e(TAG, "orderId : " + orderId + " payAmount : " + payAmount);
		
		httpHelper.start();
	}

	/**
	 * The AndroidAnnotations subclass runs this on the UI thread, because it is called from the
	 * network callback.
	 */
	@UiThread
	protected void quickPay(String tradeNo) {
		UmpPayInfoBean umpPayInfoBean = new UmpPayInfoBean();
		// The request code routes the SDK's outcome back to onActivityResult. The progress dialog
		// is closed only after the SDK has been launched.
		DallanexQuickPay.requestPayWithBind(this, tradeNo, null, "1", null, umpPayInfoBean, PAY_REQUEST_CODE);
		Log.e(TAG, "tradeNo:" + tradeNo);
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	@Override
	protected void doOnBegin(BaseHttpHelper httpHelper) {
		super.doOnBegin(httpHelper);
	}

	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject result, Header[] headers) {
		Log.e(TAG, result.toString());
		try {
			int tag = httpHelper.getTag();
			switch (tag) {
			case TAG_GET_TRADE_NO:
				int code = result.getInt("code");
				// Code 1 marks success. For any other code the server's msg text is shown as a
				// toast.
				if(code == 1 ){
					JSONObject data = result.getJSONObject("data");
					String tradeNo = data.getString("tradeNo");
					payRequestId = data.getString("orderId");
					quickPay(tradeNo);
				} else {
					showMiddleToast(result.getString("msg"));
				}
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void doOnNetworkFailed(BaseHttpHelper httpHelper, String errorMsg) {
		super.doOnNetworkFailed(httpHelper, errorMsg);
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
	

	@Override
	protected void doOnNetworkError(BaseHttpHelper httpHelper, String errosMsg) {
		super.doOnNetworkError(httpHelper, errosMsg);
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PAY_REQUEST_CODE:
			// Trimmed so that surrounding whitespace does not defeat the string comparisons below.
			String umpResultCode = data.getStringExtra("umpResultCode").trim();
			Log.e(TAG, resultCode + " umpResultMessage:" + data.getStringExtra("umpResultMessage")
					+ "\n umpResultCode:" + umpResultCode + "\n orderId:"
					+ data.getStringExtra("orderId"));
			// Only "0000" moves on to confirmation. The 1001 and 1002 branches take no action.
			if (umpResultCode.equals("0000")) {
				Intent intent = new Intent(ChooseBankActivity.this, PayConfirmActivity_.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("payRequestId", payRequestId);
				intent.putExtra("payAmount", payAmount);
				startActivity(intent);
			} else if (umpResultCode.equals("1001")) {
			} else if (umpResultCode.equals("1002")) {
			}
			break;
		default:
			break;
		}
		// The superclass still receives every result, including the payment result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class CreditCardListAdapter extends BaseAdapter {

		private ArrayList<CreditCard> list;

		public CreditCardListAdapter() {
			// Loaded once when the adapter is built. The list does not refresh afterwards.
			list = SystemService.getCreditCards();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0, so the click listener relies on the position alone.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled row when one is offered, so every field below must be reset on
			// each bind.
			if(view == null) {
				view = inflater.inflate(R.layout.item_old_credit_card, null);
			}
			CreditCard creditCard = list.get(position);
			ImageView imageView = (ImageView) view.findViewById(R.id.bank_img);
			imageView.setImageResource(creditCard.getResId());

			TextView textView = (TextView) view.findViewById(R.id.text_view_bank_name);
			textView.setText(creditCard.getName());
			TextView textView1 = (TextView) view.findViewById(R.id.text_view_bank_description);
			textView1.setText(creditCard.getDescription());

			ImageView checkbox = (ImageView) view.findViewById(R.id.checkbox);
			// Reset first because a recycled row may still show the checked image.
			checkbox.setImageResource(R.drawable.checkbox_bank_default);
			// Runs on every bind, so alreadyCheckedPosition follows the most recently bound row
			// that matches the preselected card.
			if(alreadyHasABank && alreadyChoosedCreditCard.getId() == creditCard.getId()) {
				checkbox.setImageResource(R.drawable.checkbox_bank_checked);
				alreadyCheckedPosition = position;
			}

			return view;
		}
		
	}

}
