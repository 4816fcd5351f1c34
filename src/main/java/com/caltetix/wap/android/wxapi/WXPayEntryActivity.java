/*
 * Shows the outcome of a WeChat Pay payment. The SDK delivers its response through handleIntent
 * into onResp, which starts a 60-second waiting countdown and, on a success code, asks the server
 * about the order through Volley. The server's answer picks the success or failure panel and adds
 * the confirmed fee to the paid total. A partial payment returns to the cashier, while a full
 * payment or a failure sets goToMain. The rePay and confirm buttons, the header's left view and
 * the back key all leave through doBackwardAction.
 */
package com.caltetix.wap.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.activitys.CheckoutCounterActivity_;
import com.caltetix.activitys.mine.myInfo.DoRealNameActivity_;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.WxPayUtil;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.utils.BigDecimal;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.wap.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	private IWXAPI api;

	private Button rePayButton;
	private Button confirmButton;
	private Button doRealNameButton;
    private TextView textViewFail;
    private TextView secondContent;// 倒计时秒数显示
    
	private RelativeLayout failDialog;//支付失败对话框
	private RelativeLayout waitingDialog;// 正在验证支付结果对话框
	private LinearLayout successDialog;// 支付成功对话框
 	private LinearLayout realNameArea;// 实名认证入口
	
    /**
     * Recreated for every payment response; besides showing the remaining seconds, its onFinish is
     * what hides the waiting panel.
     */
    private MyCountDownTimer timeCounter;
    

	private BigDecimal payAmount = new BigDecimal();//当前支付成功的金额
	private BigDecimal totalAmount = new BigDecimal();//待支付的总金额
	/**
	 * Reset from the cashier's paid money on each response and increased by payAmount once the
	 * server confirms.
	 */
	private BigDecimal paidAmount = new BigDecimal();//当前通道已支付的金额
    /**
     * Set by a full payment or any failed query; doBackwardAction then calls finishUpActivity
     * instead of finishing only this activity.
     */
    private boolean goToMain;// 去主页面标志
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		AppManager.getAppManager().addActivity(this);
		goToMain = false;
		// Views are looked up before api.handleIntent below, which routes the response into
		// onResp, and onResp touches them.
		findViewById();
		
		rePayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				doBackwardAction();			    			    	
			}		    
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				doBackwardAction();			    			    	
			}		    
		});

		doRealNameButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(DoRealNameActivity_.class, null);
			}		    
		});
		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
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
	
	private void findViewById() {
		secondContent = (TextView) findViewById(R.id.secondContent);
		textViewFail = (TextView) findViewById(R.id.failContent);
		failDialog = (RelativeLayout) findViewById(R.id.failDialog);
		successDialog = (LinearLayout) findViewById(R.id.successDialog);
		waitingDialog = (RelativeLayout) findViewById(R.id.waitingDialog);
		rePayButton = (Button) findViewById(R.id.rePayButton);
		confirmButton = (Button) findViewById(R.id.confirmButton);
		doRealNameButton = (Button) findViewById(R.id.doRealNameButton);
		realNameArea = (LinearLayout) findViewById(R.id.realNameArea);
		initHeadView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before that intent is handed to
		// the SDK.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付的回调类型
		if (resp.getType() == 5) {
			if (timeCounter != null) {
				timeCounter.cancel();
			}
			timeCounter = new MyCountDownTimer(60000, 1000);//倒计时 60秒
			timeCounter.start();//开始计时倒数60秒
			// Totals come from the cashier shared with CheckoutCounterActivity_ and are read
			// afresh for every response.
			totalAmount = CheckoutCounterActivity_.cashier.formatedGrossAmount();
			paidAmount = CheckoutCounterActivity_.cashier.formatedPaidMoney();
			switch (resp.errCode) {
			case 0:// 支付成功
				// A success code from the SDK is confirmed by querying the server before anything
				// is shown as paid.
				getPayResult();
				break;
			case -1:// 支付失败
				// Failure hides the waiting panel at once so the buttons and the back key work
				// again.
				timeCounter.cancel();
				waitingDialog.setVisibility(View.GONE);
				failDialog.setVisibility(View.VISIBLE);
				break;
			case -2:// 用户取消
				failDialog.setVisibility(View.VISIBLE);
                textViewFail.setText("用户取消付款！");
				timeCounter.cancel();
				waitingDialog.setVisibility(View.GONE);
				break;
			// Other codes leave the waiting panel up until the 60-second countdown ends.
			default:
			    break;
			}
		}
	}
	
	private void getPayResult() {
		ZFBLog.e(TAG,"getPayResult");
		
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonData) {
				ZFBLog.e(TAG,jsonData.toString());
				// Cancelling stops the countdown, and calling onFinish directly hides the waiting
				// dialog at once.
				timeCounter.cancel();
				timeCounter.onFinish();
				
				try {
					// 服务器返回的data数据
					JSONObject jo = jsonData.getJSONObject("data");
					// data is read before code, so a response without a data object lands in the
					// catch even when code is nonzero.
					int code = Integer.parseInt(jsonData.getString("code"));
					// Only server code 0 (success) goes on to read cash_fee.
					if(code != 0){
						showFailView();
					}else {
						successDialog.setVisibility(View.VISIBLE);
						// cash_fee is divided by 100, e.g. 4000 becomes 40, and then added to the
						// amount already paid.
						payAmount = BigDecimal.getInstance(Double.parseDouble(jo.getString("cash_fee"))).divide(100);
						paidAmount = paidAmount.add(payAmount);
						// E.g. total 100, already paid 60, confirmed 40: the sum equals the total,
						// so the order counts as complete.
						if(paidAmount.doubleValue().compareTo(totalAmount.doubleValue()) == 0){
							goToMain = true;
							// When real-name verification is needed, the page stays open with its
							// entry shown instead of returning automatically.
							if(SharedPreferencesUtil.getCurrAccountIsNeedRealName()){
								realNameArea.setVisibility(View.VISIBLE);
							}else{
						        // The 2-second delay keeps the success panel visible before the
						        // ids are cleared and the page closes.
						        Handler handler = new Handler();
						        handler.postDelayed(new Runnable(){
									public void run() {
										clearWxPayInfo();
										doBackwardAction();
									}
						        }, 2000);
							}
						}else{
					        Handler handler = new Handler();
					        handler.postDelayed(new Runnable(){
								public void run() {
									clearWxPayInfo();
									// A partial payment writes the new paid total back to the
									// cashier so the next payment starts from it; goToMain stays
									// false, so only this activity closes.
									CheckoutCounterActivity_.cashier.setPaidMoney(paidAmount.doubleValue());
									doBackwardAction();
								}
					        }, 2000);
						}
					}
				} catch (JSONException e) {
					// Malformed data is handled like a failed payment, which also sets goToMain.
					showFailView();
					e.printStackTrace();
					Log.e(TAG, "微信支付数据解析有误");
				}
			}
		};

		Response.ErrorListener failureListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ZFBLog.e(TAG,volleyError.getMessage());
				timeCounter.cancel();
		    	timeCounter.onFinish();
				showFailView();
			}
		};
		
		// The query URL carries the current user id in its path and the prepay and request ids
		// from WxPayUtil as query parameters.
		String requestUrl = String.format("https://pay.example/saturn/wxpay/%s/queryorder", SharedPreferencesUtil.getCurrentUserId());
		requestUrl = String.format(requestUrl+"?prepay_id=%s&", WxPayUtil.prepayId);
		requestUrl = String.format(requestUrl+"payRequestId=%s", WxPayUtil.payRequestId);
		ZFBLog.e(TAG,requestUrl);

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl, (org.json.JSONObject) null, successListener, failureListener);
		// Tagging with TAG lets doBackwardAction drop this request through cancelPendingRequest.
		ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
	}

	private void showFailView() {
		goToMain = true;
        failDialog.setVisibility(View.VISIBLE);
	}

	private void clearWxPayInfo(){
    	WxPayUtil.prepayId = "";//当前支付的单号清空
    	WxPayUtil.payRequestId = "";
    }
    
	@Override
	protected void onDestroy() {
		if (timeCounter != null) {
			timeCounter.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBackwardAction();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void initHeadView() {
		findHeadView();
		setCenterTitle("支付状态");
		leftView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doBackwardAction();
			}
		});
	}
	
	@Override
	public void doBackwardAction() {
		// Nothing happens while the waiting panel is visible, so the user cannot leave before the
		// result is known or the countdown ends.
		if(waitingDialog.getVisibility() != View.VISIBLE){
			RefreshHomeData();
			ZFBApplication.getInstance().cancelPendingRequest(TAG);
			if (goToMain) {
				AppManager.getAppManager().finishUpActivity();
			}else{
				AppManager.getAppManager().finishActivity(this);
			}
		}
	}
	
	private class MyCountDownTimer extends CountDownTimer {
		// 重写 CountDownTimer
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}


		public void onFinish() {
	    	waitingDialog.setVisibility(View.GONE);
		}

		public void onTick(long millisUntilFinished) {
			
			// Shows whole seconds remaining, e.g. 59400 ms left shows 59 in the text.
			secondContent.setText(String.format("请稍等(%ss)", millisUntilFinished / 1000));
		}
	}
	
}
