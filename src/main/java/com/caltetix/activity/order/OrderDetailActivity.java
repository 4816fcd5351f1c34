/*
 * Shows one rental payment order, chosen by the "orderId" intent extra, and lets the user pay,
 * edit, cancel, or open follow-up screens. onStart runs getOrderFromDb on a background thread. It
 * reads a map of order, rent record, house, bank, paid amount and financial mark from the local
 * database, passes it to updateUi on the UI thread, and switches ended orders to the cancelled
 * layout. Cancelling goes from getExcludeDataFromDb (background) to doCancelOrder (UI), which
 * posts to the server; the inherited network callbacks open and close progressDialog. houseId,
 * rentType, hasContract and rentPayed keep their defaults until updateUi fills them.
 */
package com.caltetix.activity.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.BLL.SystemService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.activity.pay.PayStartHelper;
import com.caltetix.activity.rent.RentStartHelper;
import com.caltetix.core.enums.ArriveAccountTypeEnum;
import com.caltetix.core.enums.ModifyPayeeStateEnum;
import com.caltetix.core.enums.OrderCapitalStateEnum;
import com.caltetix.core.enums.OrderStateEnum;
import com.caltetix.marsbase.utils.BigDecimal;
import com.caltetix.core.util.DateUtil;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.dbmodels.Bank;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.OrderFinancialMark;
import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.dbmodels.rent.RentHouse;
import com.caltetix.dbmodels.rent.RentRecord;
import com.caltetix.listener.OptionMenuOnClickListener;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.ConfirmDialog;
import com.caltetix.view.OptionMenuView;
import com.caltetix.wap.android.R;

import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class OrderDetailActivity extends BaseActivity {
	private static final String TAG = "OrderDetailActivity";
	@StringRes(R.string.order_detail) String orderDetail;
	@StringRes(R.string.upload_rent_data) String strUploadRentData;
	@StringRes(R.string.tip_need_rent_data) String strNeedRentData;
	@StringRes(R.string.modify_payee_account) String strModifyPayee;
	@StringRes(R.string.tip_payee_error) String strPayeeError;
	@StringRes(R.string.rmb) String rmb;
	
	@ViewById TextView textViewAddress;
	@ViewById TextView textViewTotalAmount;
	@ViewById TextView textViewBankName;
	@ViewById TextView textViewOrderState;
	@ViewById TextView textViewPayCountDesc;
	@ViewById TextView textViewPayAmountDesc;
	@ViewById TextView textViewDepositDesc;
	@ViewById TextView textViewWaterFeeDesc;
	@ViewById TextView textViewFeeDesc;
	@ViewById TextView textViewArriveTimeDesc;
	@ViewById TextView textViewPayeeName;
	@ViewById TextView textViewPayeePhoneDesc;
	@ViewById TextView textViewCreateTimeDesc;
	@ViewById TextView textViewIsInformPayee;
	@ViewById TextView textViewOrderIdDesc;
	@ViewById TextView textViewTipTitle;
	@ViewById TextView textViewTipDesc;
	@ViewById(R.id.btn_order_detail) LinearLayout btnOrderDetail;
	@ViewById(R.id.btn_refundment_detail) LinearLayout btnRefundmentDetail;
	@ViewById TextView textViewPayDetailAmount;
	@ViewById TextView textViewPayed;
	@ViewById Button buttonPay;
	/**
	 * Comes from the intent extra and falls back to 0 when the extra is absent; it is passed on to
	 * every screen opened from this one.
	 */
	private long orderId;
	@ViewById RelativeLayout relativeLayoutPayDetail;
	@ViewById RelativeLayout relativeLayoutMoreMenu;
	@ViewById RelativeLayout relativeLayoutOrderState;
	@ViewById RelativeLayout relativeLayoutTip;
	@ViewById ImageView imageViewBankIcon;
	private DBHelper dbHelper;
	private long userId;
	private ProgressDialog progressDialog;
	/**
	 * Both defaults are sent by the edit menu until updateUi replaces them, which happens only for
	 * a house without a contract.
	 */
	private long houseId = 0;
	private int rentType = 1;
	private boolean hasContract;
	@ViewById LinearLayout lineaLayoutOrderDetail;
	@ViewById(R.id.lineaLayoutRefundmentDetail) LinearLayout linearLayoutRefundmentDetail;
	@ViewById TextView textViewAddressRefundment;
	@ViewById TextView textViewRefundmentReasonDesc;
	@ViewById TextView textViewRefundmentTimeDesc;
	@ViewById TextView textViewRefundmentAmount;
	@ViewById TextView textViewRefundmentAccountDesc;
	/**
	 * Set by updateUi and read again by updateUiWhenOrderCancelled for the refund amount, so the
	 * refund text depends on updateUi having run first.
	 */
	BigDecimal rentPayed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		ExitApplication.getInstance().addActivity(this);
		setHeaderTitle(orderDetail);
		userId = getCurrentUserId();
		dbHelper = getHelper();
		orderId = getIntent().getLongExtra("orderId", 0);
		// The tip banner is sized to the screen width minus 20, e.g. a width of 720 gives a banner
		// 700 wide.
		int w = getScreenWidth();
		ViewGroup.LayoutParams lp = relativeLayoutTip.getLayoutParams();
		lp.width = w - 20;
		relativeLayoutTip.setLayoutParams(lp);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Hidden on every start; only the order-detail toggle inside updateUiWhenOrderCancelled
		// shows it again.
		btnRefundmentDetail.setVisibility(View.GONE);
		// Reloading on every start makes the page reflect changes made in screens opened from
		// here, such as payment, photo upload or payee change, once the user returns.
		getOrderFromDb(orderId);
	}
	
	@Click(R.id.btnBack)
	void goBack() {
		this.finish();
	}
	// 更多选项
	@Click(R.id.btnMoreOpt)
	void showMoreMenu() {
		// The first entry edits the order and the second cancels it; updateUi decides whether this
		// menu is reachable at all.
		new OptionMenuView(this, 
				"编辑订单", 
				"取消订单", 
				new OptionMenuOnClickListener() {
					
					@Override
					public void onView2Click() {
						// Cancelling needs confirmation; only the OK button continues to
						// getExcludeDataFromDb, while the cancel button just closes the dialog.
						ConfirmDialog send_sms_dlg = ConfirmDialog
								.create2btnDialog(OrderDetailActivity.this, R.layout.dialog_confirm, 
										"确定要取消订单吗?");
						send_sms_dlg.setOnCancelClick(null);
						send_sms_dlg.setOnOkClick(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								getExcludeDataFromDb();
							}
						});	
					}
					
					@Override
					public void onView1Click() {
						// With a contract, the upload-contract screen gets rentType and orderId.
						// Without one, the house detail screen also needs houseId. rentType is
						// never reassigned in the contract case, so it keeps its initial 1 there.
						if (hasContract) {
							Bundle bundle = new Bundle();
							bundle.putInt("rentType", rentType);
							bundle.putLong("orderId", orderId);
							RentStartHelper.start(OrderDetailActivity.this, 
									RentStartHelper.UploadContractActivity_ID, 
									bundle);
						} else {
							Bundle bundle = new Bundle();
							bundle.putInt("rentType", rentType);
							bundle.putLong("orderId", orderId);
							bundle.putLong("houseId", houseId);
							RentStartHelper.start(OrderDetailActivity.this, 
									RentStartHelper.RentHouseDetailActivity_ID, 
									bundle);
						}
					}
					
				});
		
	}
	
	/**
	 * The database read runs off the UI thread, and its result is handed straight to the UI-thread
	 * request builder.
	 */
	@Background void getExcludeDataFromDb(){
		JSONObject obj = RentService.getExcludeRentData(dbHelper, userId);
		doCancelOrder(obj);
	}
	
	/**
	 * Starting the helper triggers doOnBegin, which shows the progress dialog; the success,
	 * failure and error callbacks each close it.
	 */
	@UiThread void doCancelOrder(JSONObject jsonObject){
		SuffixHttpHelper httpHelper = new SuffixHttpHelper(
				this,
				"order/cancelorder.htm",
				myHttpLisenter);
		httpHelper.addParam("orderId", orderId);
		httpHelper.addParam("excludeRentData", jsonObject);
		httpHelper.start();
	}
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject jsonObject,Header[] responseHeaders) {
		try {
			// The response's "data" object is stored locally before the order is read back, so the
			// cancelled view shows the server's new state. progressDialog.cancel runs last, so any
			// earlier exception only reaches the log.
			JSONObject dataJsonObject = jsonObject.getJSONObject("data");
			RentService.saveRentData(dbHelper, dataJsonObject);
			updateUiWhenOrderCancelled(RentService.getOrderRecordByOrderId(dbHelper, orderId));
			progressDialog.cancel();
		} catch (Exception e){
			Log.w(TAG, String.format("doOnNetworkSuccess failed:%s", e.getMessage()));
		}
	}
	/**
	 * The map keys read here and in updateUi are "orderRecord", "rentRecord", "rentHouse", "bank",
	 * "rentPayed" and "orderFinancialMark". updateUi is posted before the cast below, so the
	 * normal view is always queued first.
	 */
	@Background void getOrderFromDb(long orderId) {
		Map<String, Object> map = RentService.getOrderDetailByOrderId(dbHelper, orderId);
		updateUi(map);
		OrderRecord orderRecord = (OrderRecord)map.get("orderRecord");
		OrderStateEnum stateEnum = OrderStateEnum.fromValue(orderRecord.getOrderState());
		// A user cancel, a system cancel and a failed audit all count as ended orders and get the
		// cancelled layout on top of the normal one.
		if(stateEnum==OrderStateEnum.USER_CANCLE
				|| stateEnum==OrderStateEnum.SYSTEM_CANCLE
				|| stateEnum==OrderStateEnum.AUDITED_NOT_PASS) {
			updateUiWhenOrderCancelled(orderRecord);
		}
	}
	@UiThread void updateUi(Map<String, Object> map) {
		try {
			OrderRecord orderRecord = (OrderRecord)map.get("orderRecord");
			RentRecord rentRecord = (RentRecord)map.get("rentRecord");
			RentHouse rentHouse = (RentHouse)map.get("rentHouse");
			// A zero flag means no contract; any other value counts as having one.
			hasContract = rentHouse.getHasContract() == 0 ? false : true;
			if(!hasContract) {
			 houseId = rentHouse.getHouseId();
			 rentType = rentHouse.getRentType();
			}
			Bank bank = (Bank)map.get("bank");
			rentPayed = (BigDecimal)map.get("rentPayed");
			OrderFinancialMark orderFinancialMark = (OrderFinancialMark) map.get("orderFinancialMark");
			if (orderRecord.getOrderState() == OrderStateEnum.NOMAL.getValue()
					||orderRecord.getOrderState() == OrderStateEnum.AUDITING.getValue()) {
				//设置更多菜单的可用性
				relativeLayoutMoreMenu.setVisibility(View.VISIBLE);
			} else {
				relativeLayoutMoreMenu.setVisibility(View.GONE);
			}
			if(orderRecord.getCreatorId()!=userId) {
				relativeLayoutMoreMenu.setVisibility(View.GONE);
			}
			// The two tips are checked in order: a pending upload of rent data wins over a payee
			// correction, and the banner stays hidden when neither applies.
			if(orderRecord.getOrderState()==OrderStateEnum.AUDITING.getValue()
					&& rentRecord.isNeedRentImg()==1) {
				//设置是否提示用户输入合同数据
				relativeLayoutTip.setVisibility(View.VISIBLE);
				textViewTipTitle.setText(strUploadRentData);
				textViewTipDesc.setText(strNeedRentData);
				relativeLayoutTip.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderDetailActivity.this,AddPhotoActivity_.class);
						intent.putExtra("orderId", orderId);
						OrderDetailActivity.this.startActivity(intent);
						
					}
				});
			}else if (orderRecord.getOrderState() == OrderStateEnum.AUDITED_PASS.getValue()
					 && orderRecord.getCapitalState() == OrderCapitalStateEnum.USER_PAYED.getValue()
					 && orderRecord.getCreatorId()==userId
					 && orderFinancialMark != null
					 && orderFinancialMark.getModifyPayeeState() == ModifyPayeeStateEnum.NEED_USER_MODIFY.getValue()) {
					relativeLayoutTip.setVisibility(View.VISIBLE);
					textViewTipTitle.setText(strModifyPayee);
					textViewTipDesc.setText(strPayeeError);
					relativeLayoutTip.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(OrderDetailActivity.this,ModifyPayeeActivity_.class);
							intent.putExtra("orderId", orderId);
							OrderDetailActivity.this.startActivity(intent);
						}
					});
			}
			else {
				relativeLayoutTip.setVisibility(View.GONE);
			}
			//地址
			if(rentHouse.getHasContract() == 1 && StringUtil.isNullOrEmpty(rentHouse.getCellName())) {
				String addr = "租房合同";
				textViewAddress.setText(addr);
				textViewAddressRefundment.setText(addr);
			} else {
				String addr = rentHouse.getCellName() + rentHouse.getAddr();
				textViewAddress.setText(addr);
				textViewAddressRefundment.setText(addr);
			}
			
			//用户实际支付
			textViewTotalAmount.setText(rmb + String.format("%.2f", orderRecord.getAmountMoney()));
			// The month count comes from DateUtil over the paid period and is shown together with
			// both dates, e.g. 3 months followed by the begin and end dates in yyyy-MM-dd.
			int num = DateUtil.distanceMonth
					(rentRecord.getPayMonthBegin(), rentRecord.getPayMonthEnd());
			textViewPayCountDesc.setText(String.valueOf(num) + "个月 (" + DateUtil.formatDate(rentRecord.getPayMonthBegin(), "yyyy-MM-dd")
							+ "至" + DateUtil.formatDate(rentRecord.getPayMonthEnd(), "yyyy-MM-dd") + ")");
			//租金
			textViewPayAmountDesc.setText(rmb + String.format("%.2f", rentRecord.getRentPayed()));
			//保证金
			textViewDepositDesc.setText(rmb + String.format("%.2f", rentRecord.getDeposit()));
			//水电费
			textViewWaterFeeDesc.setText(rmb + String.format("%.2f", rentRecord.getCoalWaterFee()));
			//手续费
			int type = rentRecord.getArriveAccountType();
			// The handling fee matches the arrival type: next-day arrival shows the T1 fee, and
			// every other type shows the T0 fee.
			if (type == ArriveAccountTypeEnum.NEXT_DAY.getValue()) {
				textViewFeeDesc.setText
				(rmb + String.format("%.2f", rentRecord.getHandleMoneyT1()));
			} else {
				textViewFeeDesc.setText
				(rmb + String.format("%.2f", rentRecord.getHandleMoneyT0()));
			}
			//到帐类型与时间
			textViewArriveTimeDesc.setText(ArriveAccountTypeEnum.fromValue(type).getDesc());
			//收款人姓名 收款人银行卡号后4位
			String cardNo = orderRecord.getPayeeCardNo();
			// Only the last four card digits are shown, e.g. card number 6222000011112233 gives
			// "(尾号 2233)". A number shorter than four characters throws, and the catch below then
			// skips every remaining view update.
			textViewPayeeName.setText(orderRecord.getPayeeName() + "(尾号 " 
			+ cardNo.substring(cardNo.length() - 4, cardNo.length()) + ")");
			//收款人联系电话
			textViewPayeePhoneDesc.setText(orderRecord.getPayeePhone());
			//订单产生时间
			textViewCreateTimeDesc.setText(DateUtil.formatDate(orderRecord.getCreateTime()));
			//订单号
			textViewOrderIdDesc.setText(orderRecord.getOrderNo());
			//银行logo与名称
			textViewBankName.setText(bank.getBankName());
			// A zero flag means the payee is not told by SMS; any other value shows the SMS label.
			textViewIsInformPayee.setText(orderRecord.isInformPayee()==0?"(无需短信通知)":"(短信通知)");
			// The bank code is mapped through the local database to a drawable resource id for the
			// bank logo.
			int nId = SystemService.getBankCode4Drawable(dbHelper, bank.getBankCode());
			imageViewBankIcon.setImageResource(nId);
			//在线支付
			if (orderRecord.getOwnerId() == userId
					&& orderRecord.getOrderState() == OrderStateEnum.NOMAL.getValue()) {
				// Online payment is offered only to the order's owner while the order is in the
				// normal state, showing the order amount beside the amount already paid. Everyone
				// else sees the clickable state row instead.
				relativeLayoutPayDetail.setVisibility(View.VISIBLE);
				textViewPayDetailAmount.setText
				(rmb + String.format("%.2f", orderRecord.getAmountMoney()));
				textViewPayed.setText(rmb + String.format("%.2f", rentPayed.floatValue()));
				buttonPay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putLong("orderId", orderId);
						PayStartHelper.start(OrderDetailActivity.this, 
								PayStartHelper.OnlinePayActivity_ID, 
								bundle);
					}
				});
			} else {
				relativeLayoutPayDetail.setVisibility(View.GONE);
				relativeLayoutOrderState.setVisibility(View.VISIBLE);
				String str = RentService.getOrderStateDesc
						(orderRecord.getOrderState(), orderRecord.getCapitalState(), 
								orderRecord.getOwnerId(), userId);
				textViewOrderState.setText(str);
				relativeLayoutOrderState.setOnClickListener(onOrderStateBtnClickListener);
			}
		} catch (Exception e){
			// Views updated before the failure keep their new values; later views keep whatever
			// they showed before.
			Log.w(TAG, String.format("updateUi failed: %s", e.getMessage()));
		}
	}
	
	@Override
	protected void doOnBegin(BaseHttpHelper httpHelper) {
		super.doOnBegin(httpHelper);
		// The dialog is indeterminate and cannot be dismissed by the user, so it stays up until
		// one of the network callbacks cancels it.
		progressDialog = ProgressDialog.show(this, "", "正在处理中...",true, false);
	}
	@Override
	protected void doOnNetworkFailed(BaseHttpHelper httpHelper, String message) {
		super.doOnNetworkFailed(httpHelper, message);
		progressDialog.cancel();
	}
	@Override
	protected void doOnNetworkError(BaseHttpHelper httpHelper, String errosMsg) {
		super.doOnNetworkError(httpHelper, errosMsg);
		progressDialog.cancel();
	}
	/**
	 * Both the menu and the payment panel are hidden because an ended order can no longer be
	 * edited, cancelled or paid.
	 */
	@UiThread void updateUiWhenOrderCancelled(OrderRecord orderRecord) {
		relativeLayoutPayDetail.setVisibility(View.GONE);
		relativeLayoutMoreMenu.setVisibility(View.GONE);
		relativeLayoutOrderState.setVisibility(View.VISIBLE);
		OrderStateEnum orderStateEnum = OrderStateEnum.fromValue(orderRecord.getOrderState());
		OrderCapitalStateEnum capitalStatEnum = OrderCapitalStateEnum.fromValue(orderRecord.getCapitalState());
		// The refund panel replaces the order details only when money is being or has been
		// returned. The reason reads as user cancellation only for USER_CANCLE; a system cancel or
		// failed audit both show the audit-failure text.
		if(capitalStatEnum==OrderCapitalStateEnum.WITHDRAWING || capitalStatEnum==OrderCapitalStateEnum.WITHDRAWED) {
			lineaLayoutOrderDetail.setVisibility(View.GONE);
			linearLayoutRefundmentDetail.setVisibility(View.VISIBLE);
			
			textViewRefundmentAmount.setText(rmb+String.format("%.2f", rentPayed.floatValue()));
			if(orderStateEnum==OrderStateEnum.USER_CANCLE) {
				textViewRefundmentReasonDesc.setText("用户取消订单");
			}else {
				textViewRefundmentReasonDesc.setText("审核不通过");
			}
			
			// The two buttons act as a toggle pair: each swaps the visible panel and hands
			// visibility to the other button, so exactly one of them shows at a time.
			btnOrderDetail.setVisibility(View.VISIBLE);
			btnOrderDetail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					lineaLayoutOrderDetail.setVisibility(View.VISIBLE);
					linearLayoutRefundmentDetail.setVisibility(View.GONE);
					btnRefundmentDetail.setVisibility(View.VISIBLE);
					btnOrderDetail.setVisibility(View.GONE);
				}
			});
			btnRefundmentDetail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					lineaLayoutOrderDetail.setVisibility(View.GONE);
					linearLayoutRefundmentDetail.setVisibility(View.VISIBLE);
					btnRefundmentDetail.setVisibility(View.GONE);
					btnOrderDetail.setVisibility(View.VISIBLE);
				}
			});
			// The refund time is filled only once the withdrawal has finished, using the order's
			// modify time.
			if(capitalStatEnum==OrderCapitalStateEnum.WITHDRAWED) {
				textViewRefundmentTimeDesc.setText(DateUtil.formatDate(orderRecord.getModifyTime()));
			}
		}
		// The description uses the current user id again, so it can differ by whether the viewer
		// owns the order.
		String str = RentService.getOrderStateDesc
				(orderStateEnum.getValue(), orderRecord.getCapitalState(), 
						orderRecord.getOwnerId(), getCurrentUserId());
		textViewOrderState.setText(str);
		relativeLayoutOrderState.setOnClickListener(onOrderStateBtnClickListener);
	}
	/**
	 * Shared by updateUi and updateUiWhenOrderCancelled, so the state row opens the order state
	 * screen for the same order in both layouts.
	 */
	private View.OnClickListener onOrderStateBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(OrderDetailActivity.this, OrderStateActivity_.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
		}
	};
}
