/*
 * Lets the user pay all or part of an order's outstanding rent, choosing one of the saved card
 * agreements, and then hands off to CreditCardPayActivity_. onCreate reads the order id from the
 * intent and fills the amount fields from the local database on a background thread. It shows any
 * cards already stored for the user, then asks the server for the current agreement list, which
 * replaces both the stored rows and the shown list. The amount field is capped by maxPayAmount,
 * which is zero until the database load finishes. hasAlreadyPaid, choosedCreditCard and
 * choosedCreditCardPos are shared between the list code and the pay buttons.
 */
package com.caltetix.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.dallanex.creditcard.android.DallanexActivity;
import com.caltetix.BLL.RentService;
import com.caltetix.BLL.SystemService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.marsbase.utils.BigDecimal;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.entitys.CreditCard;
import com.caltetix.dbmodels.CreditCardInfoFromServer;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.util.ListViewUtil;
import com.caltetix.wap.android.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity
public class OnlinePayActivity extends BaseActivity {

	private static final String TAG = "OnlinePayActivity";
	
	/**
	 * Read once in onCreate; the card list handler uses it to delete this user's stored agreements
	 * and to tag the new ones.
	 */
	private long userId;
	private static final String PAY_SUCCESS_CODE="0000";
	private static int PAY_TYPE=9;
	private static final int REQUEST_CODE = 888;
	
	/**
	 * From the "orderId" extra, 0 when absent; it is passed on to every screen this activity
	 * opens.
	 */
	private long orderId;
	
	@ViewById
	Button buttonRequestNetPay;
	
	private DBHelper dbHelper;
	
	@StringRes(R.string.pay)
	String pay;
	
	/**
	 * Outstanding amount, the order total minus the rent already paid. It stays 0 until updateUi
	 * runs, so until then the watcher reverts any typed value above zero.
	 */
	private float maxPayAmount;
	
	@ViewById
	EditText editTextPayAmount;
	
	@ViewById
	TextView textViewPayAmount;
	
	@ViewById
	TextView textViewPayed;
	
	@ViewById(R.id.card_list)
	ListView listViewCreditCard;
	
	@ViewById(R.id.has_already_paid_container)
	LinearLayout hasAlreadyPaidContainer;
	
	@ViewById(R.id.first_time_pay_container)
	LinearLayout firstTimePayContainer;
	
	private CreditCard choosedCreditCard;
	/**
	 * Index of the row shown as checked; getView compares it with each row, and item clicks update
	 * it together with choosedCreditCard.
	 */
	private int choosedCreditCardPos = 0;
	
	/**
	 * True while at least one saved agreement is shown; it decides whether the pay button sends a
	 * chosen card.
	 */
	private boolean hasAlreadyPaid;
	
	BaseAdapter creditCardAdapter;
	
	/**
	 * Order total as a double, read from the order record; sent to PayConfirmActivity_ after a
	 * successful SDK payment.
	 */
	private double payAmount;
	
	private String payRequestId;
	
	/**
	 * Tags that tell doOnNetworkSuccess which request answered: the rent sync or the card list.
	 */
	private int TAG_UPDATE_DATA = 1;
	private int TAG_GET_CREDIT_CARD_LIST = 2;
	
	private LayoutInflater layoutInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AndroidAnnotations binds the @ViewById fields when the layout is set, so any view code
		// in this method must come after this call.
		setContentView(R.layout.activity_onlinepay);
		ExitApplication.getInstance().addActivity(this);
		layoutInflater = LayoutInflater.from(this);
		
		userId = getCurrentUserId();
		
		setHeaderTitle(pay);
		orderId=getIntent().getLongExtra("orderId",0);
		dbHelper=getHelper();
		// Returns at once; the load runs on a background thread and the fields are filled later
		// through updateUi.
		loadOrderDataFromDb();
		// Shows stored cards right away, so the list is not empty while the server request below
		// is pending.
		showCreditCardListFromLocal();
		
		// The reply arrives in doOnNetworkSuccess under this tag and replaces whatever the local
		// query showed.
		SuffixHttpHelper httpHelper = new SuffixHttpHelper(OnlinePayActivity.this,
				"onetouch/cardlist.htm", myHttpLisenter);
		httpHelper.setTag(TAG_GET_CREDIT_CARD_LIST);
		httpHelper.start();
		
		// Rejects input with more than two decimals or above the outstanding amount
		editTextPayAmount.addTextChangedListener(new TextWatcher() {
			// Text before the current edit, restored when the new text is rejected.
			private String beforeText;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String temp = s.toString();
				
				// An empty field or a lone dot is let through so the user can keep typing.
				if (!"".equals(temp) && !".".equals(temp)) {
					int dotIndex = temp.indexOf('.');
					// Catches more than two digits after the dot. For "12.345" the dot is at 2 and
					// 2 + 3 = 5 < 6, so the text is reverted. For "12.34", 5 < 5 is false, so it
					// goes on to the range check.
					if (dotIndex != -1 && dotIndex + 3 < temp.length()) {
						// Setting the text runs this watcher again; the restored text already
						// passed these checks, so it is kept.
						editTextPayAmount.setText(beforeText);
					} else {
						float cur = Float.parseFloat(temp);
						if (cur > maxPayAmount){
							editTextPayAmount.setText(beforeText);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeText = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Makes the pay button clickable again each time the screen comes back to the foreground.
		buttonRequestNetPay.setClickable(true);
	}
	
	@Click(R.id.leftButton)
	void goBack(){
		finish();
	}
	
	@Background
	void loadOrderDataFromDb(){
		// Runs off the UI thread; updateUi is posted back to the UI thread because views may only
		// be touched there.
		BigDecimal rentPayed=RentService.getRentPayedByOrderId(dbHelper, orderId);
		OrderRecord orderRecord=RentService.getOrderRecordByOrderId(dbHelper, orderId);
		payAmount = orderRecord.getAmountMoney();
		updateUi(rentPayed, payAmount);
	}
	
	@UiThread
	void updateUi(BigDecimal rentPayed, double payAmount){
		textViewPayAmount.setText(String.format("%.2f", payAmount));
		textViewPayed.setText(String.format("%.2f", rentPayed.floatValue()));
		// Must be set before the field text below, because setting the text runs the watcher,
		// which would revert an amount above the old limit. Example: a total of 100 with 30 paid
		// gives 70, and the field shows "70.00".
		maxPayAmount = BigDecimal.getInstance(payAmount).subtract(rentPayed).floatValue();
		// Locale.US keeps the dot as the decimal separator, so Float.parseFloat in the watcher can
		// read the text; the labels above use the default locale.
		editTextPayAmount.setText(String.format(Locale.US, "%.2f", maxPayAmount));
	}
	
	@Click(R.id.buttonRequestNetPay)
	void requestNetPay(){
		String payAmount = editTextPayAmount.getText().toString().trim();
		if ("".equals(payAmount)) {
			showMiddleToast("请输入支付金额");
		} else if (".".equals(payAmount) || Float.parseFloat(payAmount) <= 0) {
			showMiddleToast("支付金额必须大于0");
		} else {
			Intent intent = new Intent(this, CreditCardPayActivity_.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("payAmount", payAmount);
			intent.putExtra("hasAlreadyPaid", hasAlreadyPaid);
			if (hasAlreadyPaid) {
				intent.putExtra("choosedCreditCard", choosedCreditCard);
			}
			startActivity(intent);
		}
	}

	@Click(R.id.onChooseOtherCardBtn)
	void onChooseOtherCardBtnClick() {
		String payAmount = editTextPayAmount.getText().toString().trim();
		if ("".equals(payAmount)) {
			showMiddleToast("请输入支付金额");
		} else if (".".equals(payAmount) || Float.parseFloat(payAmount) <= 0) {
			showMiddleToast("支付金额必须大于0");
		} else {
			Intent intent = new Intent(this, CreditCardPayActivity_.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("payAmount", payAmount);
			intent.putExtra("hasAlreadyPaid", false);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Adapter over the cards built by cardFor. The checked row is read from the outer
	 * choosedCreditCardPos, so the outer code calls notifyDataSetChanged after changing it.
	 */
	public class CreditCardAdapter extends BaseAdapter {
		private ArrayList<CreditCard> list;
		
		public CreditCardAdapter(ArrayList<CreditCard> list) {
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item has id 0; selection goes by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused row is rebound in full below, so a recycled view never keeps another card's
			// data.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_old_credit_card, null);
			}
			CreditCard curCreditCard = list.get(position);
			
        	ImageView bankImg = (ImageView) convertView.findViewById(R.id.bank_img);
        	bankImg.setImageResource(curCreditCard.getResId());
        	
        	TextView name = (TextView)convertView.findViewById(R.id.text_view_bank_name);
        	// Bank name followed by the last four card digits from the stored agreement, for
        	// example name(***1234).
        	name.setText(curCreditCard.getName() + "(***" + curCreditCard.getCreditCardInfoFromServer().getLastFourCardId() + ")");
        	
        	TextView description = (TextView)convertView.findViewById(R.id.text_view_bank_description);
        	description.setText(curCreditCard.getDescription());
        	
        	ImageView checkBox = (ImageView)convertView.findViewById(R.id.checkbox);
        	if (choosedCreditCardPos == position) {
        		checkBox.setImageResource(R.drawable.checkbox_bank_checked);
        	} else {
        		checkBox.setImageResource(R.drawable.checkbox_bank_default);
        	}
			return convertView;
		}
		
	}
	
	
	@Override
	protected void doOnNetworkFailed(BaseHttpHelper httpHelper, String errorMsg) {}

	/**
	 * Builds the list from the agreements stored for the current user. With none stored, it
	 * changes neither the layout nor hasAlreadyPaid.
	 */
	private void showCreditCardListFromLocal() {
		try {
			Dao<CreditCardInfoFromServer, Integer> creditCardInfoFromServerDao = (getHelper())
					.getCreditCardInfoFromServerDao();
			List<CreditCardInfoFromServer> queryForEq = creditCardInfoFromServerDao
					.queryForEq("userId", getCurrentUserId());

			int len = queryForEq.size();
			if (len != 0) {
				ArrayList<CreditCard> creditCards = new ArrayList<CreditCard>();

				for (int i = 0; i < len; i++) {
					CreditCardInfoFromServer creditCardInfoFromServer = queryForEq.get(i);
					int gateId = creditCardInfoFromServer.getGateId();

					// Attaches the stored agreement to a copy of the card template for its gate id.
					CreditCard gateCreditCard = cardFor(gateId, creditCardInfoFromServer);

					creditCards.add(gateCreditCard);
				}

				firstTimePayContainer.setVisibility(View.GONE);
				hasAlreadyPaidContainer.setVisibility(View.VISIBLE);

				// The first card starts selected, matching choosedCreditCardPos, which starts at
				// 0.
				choosedCreditCard = creditCards.get(0);
				creditCardAdapter = new CreditCardAdapter(creditCards);
				listViewCreditCard.setAdapter(creditCardAdapter);
				listViewCreditCard
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Clicking the row that is already checked does nothing; any other
								// row moves the check and redraws the list.
								if (position != choosedCreditCardPos) {
									choosedCreditCardPos = position;
									choosedCreditCard = (CreditCard) creditCardAdapter.getItem(position);
									creditCardAdapter.notifyDataSetChanged();
								}
							}
						});
				ListViewUtil.setListViewHeightBasedOnChildren(listViewCreditCard);
				hasAlreadyPaid = true;
			}
		} catch (SQLException e) {
			// A database error is only printed, and the screen keeps the layout it had.
			e.printStackTrace();
		}
	}

	@Override
	protected void doOnNetworkError(BaseHttpHelper httpHelper, String errosMsg) {
		super.doOnNetworkError(httpHelper, errosMsg);
	}

	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject data, Header[] cookies) {
		try {
			int tag = httpHelper.getTag();
			if (tag == TAG_GET_CREDIT_CARD_LIST) {
				JSONArray queryForEq = data.getJSONObject("data").getJSONArray("AgreementList");
				Dao<CreditCardInfoFromServer, Integer> creditCardInfoFromServerDao = (getHelper())
						.getCreditCardInfoFromServerDao();
				// This user's stored agreements are deleted before the new ones are inserted, so
				// the table mirrors the server list. If parsing fails partway, only the rows
				// created before the failure remain.
				creditCardInfoFromServerDao
						.executeRaw("delete from creditCardInfoFromServer where userId="
								+ userId);

				int len = queryForEq.length();
				if (len != 0) {
					ArrayList<CreditCard> creditCards = new ArrayList<CreditCard>();

					for (int i = 0; i < len; i++) {
						JSONObject creditCardInfoItem = queryForEq.getJSONObject(i);
						CreditCardInfoFromServer creditCardInfoFromServer = new CreditCardInfoFromServer();
						creditCardInfoFromServer.setAgreementId(creditCardInfoItem.getInt("AgreementId"));
						creditCardInfoFromServer.setLastFourCardId(creditCardInfoItem.getString("LastFourCardId"));
						int gateId = creditCardInfoItem.getInt("GateId");
						creditCardInfoFromServer.setGateId(gateId);
						creditCardInfoFromServer.setBusiAgreement(creditCardInfoItem.getString("BusiAgreement"));
						creditCardInfoFromServer.setPayAgreement(creditCardInfoItem.getString("PayAgreement"));
						creditCardInfoFromServer.setMobile(creditCardInfoItem.getString("Mobile"));
						creditCardInfoFromServer.setUserId(userId);
						
						CreditCard gateCreditCard = cardFor(gateId, creditCardInfoFromServer);

						creditCardInfoFromServerDao.create(creditCardInfoFromServer);
						creditCards.add(gateCreditCard);
					}

					firstTimePayContainer.setVisibility(View.GONE);
					hasAlreadyPaidContainer.setVisibility(View.VISIBLE);

					// Reset to 0 because the local list may have had another row checked; the new
					// adapter starts with the first card selected.
					choosedCreditCardPos = 0;
					choosedCreditCard = creditCards.get(0);
					creditCardAdapter = new CreditCardAdapter(creditCards);
					listViewCreditCard.setAdapter(creditCardAdapter);
					listViewCreditCard
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									if (position != choosedCreditCardPos) {
										choosedCreditCardPos = position;
										choosedCreditCard = (CreditCard) creditCardAdapter
												.getItem(position);
										creditCardAdapter.notifyDataSetChanged();
									}
								}
							});
					ListViewUtil.setListViewHeightBasedOnChildren(listViewCreditCard);
					hasAlreadyPaid = true;
				} else {
					// An empty server list switches back to the first-time layout only if saved
					// cards were being shown.
					if (hasAlreadyPaid) {
						hasAlreadyPaid = false;
						firstTimePayContainer.setVisibility(View.VISIBLE);
						hasAlreadyPaidContainer.setVisibility(View.GONE);	
					}
				}

			}else if (tag==TAG_UPDATE_DATA){
				// Reply to the rent sync: stores it, then reloads the amount fields from the
				// database.
				saveHomeDataToDB(data.getJSONObject("data"));
				loadOrderDataFromDb();
			}
		} catch (Exception e) {
			Log.w(TAG, String.format("doOnNetworkSuccess failed:%s", e.getMessage()));
		}
		
	}
	
	/**
	 * A card of its own for one saved agreement: the provider's cards are shared, one per bank.
	 */
	private static CreditCard cardFor(int gateId, CreditCardInfoFromServer info) {
		CreditCard template = SystemService.getCreditCard(gateId);
		CreditCard card = new CreditCard();
		card.setId(template.getId());
		card.setName(template.getName());
		card.setResId(template.getResId());
		card.setDescription(template.getDescription());
		card.setCode(template.getCode());
		card.setSupportRealNameAudit(template.isSupportRealNameAudit());
		card.setCreditCardInfoFromServer(info);
		return card;
	}

	/**
	 * Opens the payment SDK screen with a trade number and pay type; its result returns to
	 * onActivityResult under REQUEST_CODE.
	 */
	private void startLdSdkToPay(String tradeNo, int payType){
		Intent toDallanex=new Intent(this,DallanexActivity.class);
		toDallanex.putExtra("tradeNo",tradeNo);
		toDallanex.putExtra("payType",payType);
		
		startActivityForResult(toDallanex, REQUEST_CODE);
	}

	/**
	 * Parse failures are only logged, so the reload that follows still runs on whatever the
	 * database holds.
	 */
	void saveHomeDataToDB(JSONObject data) {
		try {
			RentService.parseRentData(dbHelper, data);
		} catch (Exception e) {
			Log.w(TAG, String.format("saveHomeDataToDB failed:%s", e.getMessage()));
		}
	}
	
	@UiThread
	void loadRentDataFromNet(JSONObject excludeRentData, int tag){
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this,
				"order/syncorderlist.htm", myHttpLisenter);
		httpRequest.setTag(tag);
		httpRequest.setMaxTimes(1);
		httpRequest.setTimeout(60);
		httpRequest.addParam("excludeRentData", excludeRentData);
		httpRequest.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result for REQUEST_CODE whose umpResultCode extra equals PAY_SUCCESS_CODE leads
		// on; any other result does nothing, not even the superclass call.
		if (REQUEST_CODE == requestCode && data.getStringExtra("umpResultCode").equals(PAY_SUCCESS_CODE)){
			super.onActivityResult(requestCode, resultCode, data);
			
			Intent intent = new Intent(this, PayConfirmActivity_.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("payRequestId", payRequestId);
			// This sends the order total held in the field, not the amount typed into the edit
			// box.
			intent.putExtra("payAmount", payAmount);
			startActivity(intent);
		}
	}
}
