/*
 * Shows an order's progress as a vertical timeline of up to five steps, each with a label, a time,
 * a marker drawable and connecting line segments that turn yellow once the step is reached.
 * onCreate loads the order and the rent paid from the local database through RentService, then
 * picks a layout: cancelled orders go to toCancelState or toCancelPaiedState, auditing or audited
 * orders go to toFinishProcState, and every other state goes to updateUi on the finish-process
 * layout. The two paths ending in preparePaymentDetails also fill a list of payment records and
 * build a pair of height animations, which the pay-records button toggles between. The @ViewById
 * fields are injected by AndroidAnnotations once a content view is set, so they can only be used
 * after setContentView.
 */
package com.caltetix.activity.order;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.core.enums.OrderCapitalStateEnum;
import com.caltetix.core.enums.OrderStateEnum;
import com.caltetix.core.enums.PayChannelEnum;
import com.caltetix.core.util.DateUtil;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.dbmodels.rent.PaymentRecord;
import com.caltetix.wap.android.R;

import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;

@EActivity
public class OrderStateActivity extends BaseActivity {
	/**
	 * Log tag for the adapter's channel-id log line.
	 */
	private final static String TAG = "OrderStateActivity";

	/**
	 * Per-step views numbered 1 to 5 in timeline order: a label TextView and a time TextView for
	 * each step, with only a time field for step 1.
	 */
	@ViewById
	TextView textViewtextViewOrderState1CreateTime;
	@ViewById
	TextView textViewOrderState2;
	@ViewById
	TextView textViewtextViewOrderState2CreateTime;
	@ViewById
	TextView textViewOrderState3;
	@ViewById
	TextView textViewtextViewOrderState3CreateTime;
	@ViewById
	TextView textViewOrderState4;
	@ViewById
	TextView textViewtextViewOrderState4CreateTime;
	@ViewById
	TextView textViewOrderState5;
	@ViewById
	TextView textViewtextViewOrderState5CreateTime;
	
	/**
	 * Whole rows for steps 3 to 5, which updateUi hides when an order leaves the normal flow.
	 */
	@ViewById
	RelativeLayout relativeLayoutState3;
	@ViewById
	RelativeLayout relativeLayoutState4;
	@ViewById
	RelativeLayout relativeLayoutState5;

	/**
	 * Parts of the collapsible payment-record panel. The slide animations change the height of
	 * payRecordsOuterContainer.
	 */
	@ViewById(R.id.image_view_triangle)
	ImageView imageViewTriangle;
	@ViewById(R.id.linear_layout_pay_records_container)
	LinearLayout linearLayoutPayRecordsContainer;
	@ViewById(R.id.list_view_pay_records)
	ListView listViewPayRecords;
	@ViewById(R.id.relative_layout_2)
	RelativeLayout payRecordsOuterContainer;
	
	/**
	 * Connector segments. Line2 of one step and line1 of the next are always colored together to
	 * mark the link between those two steps.
	 */
	@ViewById
	RelativeLayout relativeLayoutOrderState2line1;
	@ViewById
	RelativeLayout relativeLayoutOrderState1line2;

	@ViewById
	RelativeLayout relativeLayoutOrderState2line2;
	@ViewById
	RelativeLayout relativeLayoutOrderState3line1;

	@ViewById
	RelativeLayout relativeLayoutOrderState3line2;
	@ViewById
	RelativeLayout relativeLayoutOrderState4line1;
	
	@ViewById
	RelativeLayout relativeLayoutOrderState4line2;
	@ViewById
	RelativeLayout relativeLayoutOrderState5line1;
	
	/**
	 * Marker backgrounds for steps 2 to 5, swapped to the yellow oval drawable when a step is
	 * reached.
	 */
	@ViewById
	RelativeLayout relativeLayoutOrderState2voal;
	@ViewById
	RelativeLayout relativeLayoutOrderState3voal;
	@ViewById
	RelativeLayout relativeLayoutOrderState4voal;
	@ViewById
	RelativeLayout relativeLayoutOrderState5voal;

	@StringRes(R.string.order_withdrawing)
	String strWithdrawing;
	@StringRes(R.string.order_withdrawed)
	String strWithdrawed;
	@StringRes(R.string.order_pass_audit)
	String strAuditPass;
	@StringRes(R.string.order_audit_not_pass)
	String strAuditNotPass;
	@StringRes(R.string.order_cancle)
	String strOrderCancle;
	@StringRes(R.string.order_payed)
	String strOrderPayed;
	@StringRes(R.string.order_state)
	String strOrderState;
	
	/**
	 * Highlight color for the labels and connectors of reached steps.
	 */
	@ColorRes(R.color.yellow)
	int colorYellow;

	/**
	 * Built only in preparePaymentDetails, so they remain null on the paths that skip it.
	 */
	private Animation slideDownAnimation;
	private Animation slideUpAnimation;

	/**
	 * Total pixel height of all payment rows plus the dividers between them.
	 */
	private int payRecordsContainerHeight;

	/**
	 * Created in onCreate and used by PayRecordsAdapter to inflate rows.
	 */
	private LayoutInflater mInflater;
	/**
	 * Kept as a field because preparePaymentDetails reads it again to load payment records.
	 */
	private long orderId;
	private DBHelper dbHelper;

	/**
	 * Chooses which animation the next click plays. It starts false (collapsed), so the first
	 * click slides the panel down.
	 */
	private boolean payRecordsContainerExpanded = false;

	/**
	 * The screen picks one of three layouts from the stored order state. Cancelled orders split on
	 * whether any rent was paid; an unpaid order shows the timeline of updateUi.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		ExitApplication.getInstance().addActivity(OrderStateActivity.this);
		// Stored in a field because preparePaymentDetails queries through it later.
		dbHelper = getHelper();
		// Defaults to 0 when the intent carries no orderId extra.
		orderId = getIntent().getLongExtra("orderId", 0);
		OrderRecord orderRecord = RentService.getOrderRecordByOrderId(dbHelper, orderId);
		// Total rent paid, converted to float. A positive value sends a cancelled order to the
		// paid-cancel layout.
		float amountPaied = RentService.getRentPayedByOrderId(dbHelper, orderId).floatValue();
		OrderStateEnum orderState = OrderStateEnum.fromValue(orderRecord.getOrderState());
		// Both cancel kinds share the cancel layouts; they differ only in a label set inside the
		// chosen method.
		if (orderState == OrderStateEnum.USER_CANCLE || orderState == OrderStateEnum.SYSTEM_CANCLE) {
			if (amountPaied > 0) {
				toCancelPaiedState(orderState,orderRecord,amountPaied);
			} else {
				toCancelState(orderState,orderRecord);
			}
		}else if (orderState == OrderStateEnum.AUDITING || orderState == OrderStateEnum.AUDITED_PASS
				|| orderState == OrderStateEnum.AUDITED_NOT_PASS) {
			toFinishProcState(orderState,orderRecord);
		} else {
			// An unpaid order: the timeline up to its creation.
			setContentView(R.layout.activity_orderstate_finish_proc);
			updateUi(orderRecord);
		}
		// Runs after every branch has chosen its layout.
		setHeaderTitle(strOrderState);
	}

	@UiThread void updateUi(OrderRecord orderRecord){
		int orderState = orderRecord.getOrderState();
		int captialState = orderRecord.getCapitalState();
		// One drawable instance is shared by every marker set below.
		Drawable drawableVoal = getResources().getDrawable(R.drawable.voal_yellow);
		
		// Step 1 starts with the creation time. The two-step branch at the end overwrites it with
		// the paid time.
		textViewtextViewOrderState1CreateTime.setText(DateUtil.formatDate(orderRecord.getCreateTime()));
		//未完全流程
		if(orderState < OrderStateEnum.AUDITED_NOT_PASS.getValue()){
			
			//不止 1
			if(orderState !=  OrderStateEnum.NOMAL.getValue()){
				// Any state other than NOMAL counts as paid here: step 2 is labelled and timed,
				// and the link from step 1 is colored.
				textViewOrderState2.setText(strOrderPayed);
				
				textViewOrderState2.setTextColor(colorYellow);
				relativeLayoutOrderState1line2.setBackgroundColor(colorYellow);
				relativeLayoutOrderState2line1.setBackgroundColor(colorYellow);

				relativeLayoutOrderState2voal.setBackgroundDrawable(drawableVoal);
				textViewtextViewOrderState2CreateTime.setText(DateUtil.formatDate(orderRecord.getPayedTime()));
				
			}
			
			//初审
			if(orderState >OrderStateEnum.AUDITING.getValue()){
				
				// Reached only for states strictly above AUDITING and below AUDITED_NOT_PASS. For
				// example, a state equal to AUDITING lights step 2 above but skips this step.
				textViewOrderState3.setText(strAuditPass);
				
				textViewOrderState3.setTextColor(colorYellow);
				relativeLayoutOrderState2line2.setBackgroundColor(colorYellow);
				relativeLayoutOrderState3line1.setBackgroundColor(colorYellow);

				relativeLayoutOrderState3voal.setBackgroundDrawable(drawableVoal);
				textViewtextViewOrderState3CreateTime.setText(DateUtil.formatDate(orderRecord.getAuditTime()));
			}
			
			// Payout is judged by capital state alone, independent of the two checks above. When
			// it is PAYOUTING, steps 4 and 5 light together: step 4 gets the payout time and step
			// 5 the modify time.
			if(captialState ==  OrderCapitalStateEnum.PAYOUTING.getValue()){
			
				textViewOrderState4.setTextColor(colorYellow);
				relativeLayoutOrderState3line2.setBackgroundColor(colorYellow);
				relativeLayoutOrderState4line1.setBackgroundColor(colorYellow);
				
				relativeLayoutOrderState4voal.setBackgroundDrawable(drawableVoal);
				textViewtextViewOrderState4CreateTime.setText(DateUtil.formatDate(orderRecord.getPayoutTime()));
				
				textViewOrderState5.setTextColor(colorYellow);
				relativeLayoutOrderState4line2.setBackgroundColor(colorYellow);
				
				relativeLayoutOrderState5line1.setBackgroundColor(colorYellow);
				relativeLayoutOrderState5voal.setBackgroundDrawable(drawableVoal);
				textViewtextViewOrderState5CreateTime.setText(DateUtil.formatDate(orderRecord.getModifyTime()));
			}
			
		//完全流程 	
		}else{
			
			// Rejected audit: steps 2 and 3 always light, with the not-passed label on step 3.
			if(orderState ==  OrderStateEnum.AUDITED_NOT_PASS.getValue()){
				
				textViewOrderState2.setText(strOrderPayed);
				
				textViewOrderState2.setTextColor(colorYellow);
				relativeLayoutOrderState1line2.setBackgroundColor(colorYellow);
				relativeLayoutOrderState2line1.setBackgroundColor(colorYellow);

				relativeLayoutOrderState2voal.setBackgroundDrawable(drawableVoal);
				textViewtextViewOrderState2CreateTime.setText(DateUtil.formatDate(orderRecord.getPayedTime()));
				
				textViewOrderState3.setText(strAuditNotPass);
				
				textViewOrderState3.setTextColor(colorYellow);
				relativeLayoutOrderState2line2.setBackgroundColor(colorYellow);
				relativeLayoutOrderState3line1.setBackgroundColor(colorYellow);

				relativeLayoutOrderState3voal.setBackgroundDrawable(drawableVoal);
				textViewtextViewOrderState3CreateTime.setText(DateUtil.formatDate(orderRecord.getAuditTime()));
				
				// Any capital state other than WITHDRAWED puts the withdrawing label on step 4 and
				// colors the link from step 3. Step 4's label color, marker and time stay
				// unhighlighted.
				if(captialState !=  OrderCapitalStateEnum.WITHDRAWED.getValue()){
					
					textViewOrderState4.setText(strWithdrawing);
				
					relativeLayoutOrderState3line2.setBackgroundColor(colorYellow);
					relativeLayoutOrderState4line1.setBackgroundColor(colorYellow);
					
					textViewOrderState5.setText(strOrderCancle);
					
				}else{
					
					// Withdrawal finished: steps 4 and 5 both light, with the payout time on step
					// 4 and the modify time on step 5.
					textViewOrderState4.setText(strWithdrawed);
					
					textViewOrderState4.setTextColor(colorYellow);
					relativeLayoutOrderState3line2.setBackgroundColor(colorYellow);
					relativeLayoutOrderState4line1.setBackgroundColor(colorYellow);

					relativeLayoutOrderState4voal.setBackgroundDrawable(drawableVoal);
					textViewtextViewOrderState4CreateTime.setText(DateUtil.formatDate(orderRecord.getPayoutTime()));
					
					textViewOrderState5.setText(strOrderCancle);
					
					textViewOrderState5.setTextColor(colorYellow);
					relativeLayoutOrderState4line2.setBackgroundColor(colorYellow);
					
					relativeLayoutOrderState5line1.setBackgroundColor(colorYellow);
					relativeLayoutOrderState5voal.setBackgroundDrawable(drawableVoal);
					textViewtextViewOrderState5CreateTime.setText(DateUtil.formatDate(orderRecord.getModifyTime()));
				}
				
				
			}else{
				
				// States above AUDITED_NOT_PASS shorten the timeline to two steps. Rows 3 to 5 are
				// hidden, step 1 shows the paid time, and step 2 gets a fixed label and the cancel
				// time.
				relativeLayoutState3.setVisibility(View.GONE);
				relativeLayoutState4.setVisibility(View.GONE);
				relativeLayoutState5.setVisibility(View.GONE);
				relativeLayoutOrderState1line2.setBackgroundColor(colorYellow);
				
				textViewtextViewOrderState1CreateTime.setText(DateUtil.formatDate(orderRecord.getPayedTime()));
				
				textViewOrderState2.setText("已取消");
				textViewtextViewOrderState2CreateTime.setText(DateUtil.formatDate(orderRecord.getCancelTime()));
				relativeLayoutOrderState2line1.setBackgroundColor(colorYellow);
				
				textViewOrderState2.setTextColor(colorYellow);
				relativeLayoutOrderState2voal.setBackgroundDrawable(drawableVoal);
				
			}
			
		}
	}
	
	
	/**
	 * Fills the unpaid-cancel layout through findViewById. Steps 2 and 3 share the formatted
	 * cancel time, and only SYSTEM_CANCLE replaces step 2's label.
	 */
	private void toCancelState(OrderStateEnum orderState,OrderRecord orderRecord){
		setContentView(R.layout.activity_orderstate_cancel);
		if (orderState == OrderStateEnum.SYSTEM_CANCLE) {
			// For USER_CANCLE, step 2 keeps whatever text the layout gives it.
			TextView textView = (TextView) findViewById(R.id.textViewOrderState2);
			textView.setText("系统取消");
		}
		
		TextView textView = (TextView) findViewById(R.id.textViewtextViewOrderState1CreateTime);
		textView.setText(DateUtil.formatDate(orderRecord.getCreateTime()));
		textView = (TextView) findViewById(R.id.textViewtextViewOrderState2CreateTime);
		// Formatted once and reused for steps 2 and 3.
		String time = DateUtil.formatDate(orderRecord.getCancelTime());
		textView.setText(time);
		textView = (TextView) findViewById(R.id.textViewtextViewOrderState3CreateTime);
		textView.setText(time);
	}
	
	/**
	 * Fills the paid-cancel layout. Step 2 shows either the full-payment time or, for a partial
	 * payment, a payment-details label. Step 3 shows the cancel time, and a finished withdrawal
	 * fills steps 4 and 5. It ends with preparePaymentDetails, which needs the list view injected
	 * after this setContentView.
	 */
	private void toCancelPaiedState(OrderStateEnum orderState,OrderRecord orderRecord,float amountPaied){
		setContentView(R.layout.activity_orderstate_cancel_paied);
		
		TextView textView = (TextView) findViewById(R.id.textViewtextViewOrderState1CreateTime);
		textView.setText(DateUtil.formatDate(orderRecord.getCreateTime()));
		//全部支付
		if(amountPaied == orderRecord.getAmountMoney()){
			View relativeLayout2 = findViewById(R.id.relative_layout_2);
			relativeLayout2.setVisibility(View.VISIBLE);
			textView = (TextView) findViewById(R.id.textViewtextViewOrderState2CreateTime);
			textView.setText(DateUtil.formatDate(orderRecord.getPayedTime()));
		}else{
			View relativeLayout2 = findViewById(R.id.relative_layout_2);
			relativeLayout2.setVisibility(View.VISIBLE);
			textView = (TextView) findViewById(R.id.textViewOrderState2);
			textView.setText("付款明细");
		}
		
		// Step 3's label changes only for a system cancel.
		if (orderState == OrderStateEnum.SYSTEM_CANCLE) {
			textView = (TextView) findViewById(R.id.textViewOrderState3);
			textView.setText("系统取消");
		}
		
		textView = (TextView) findViewById(R.id.textViewtextViewOrderState3CreateTime);
		String cancelTime = DateUtil.formatDate(orderRecord.getCancelTime());
		textView.setText(cancelTime);
		
		OrderCapitalStateEnum capitalState =  OrderCapitalStateEnum.fromValue(orderRecord.getCapitalState());
		
		// A finished withdrawal relabels step 4, colors its lower link, shows step 5's row, and
		// stamps both steps with the modify time.
		if(capitalState == OrderCapitalStateEnum.WITHDRAWED){
			TextView textView2 = (TextView) findViewById(R.id.textViewOrderState4);
			textView2.setText("退款完成");
			
			String modifyTime = DateUtil.formatDate(orderRecord.getModifyTime());
			textView2= (TextView) findViewById(R.id.textViewtextViewOrderState4CreateTime);
			textView2.setText(modifyTime);
			findViewById(R.id.relativeLayoutOrderState4line2).setBackgroundResource(R.color.yellow);
			
			findViewById(R.id.relative_layout_5).setVisibility(View.VISIBLE);
			textView2= (TextView) findViewById(R.id.textViewtextViewOrderState5CreateTime);
			textView2.setText(modifyTime);
		}

		preparePaymentDetails();
	}
	
	
	/**
	 * Binds the order's payment records to the list and precomputes the expanded panel height,
	 * because each slide animation takes fixed start and end heights. The list must hold at least
	 * one record, since row 0 is built to measure a row, and every row is assumed to be as tall as
	 * that first one.
	 */
	private void preparePaymentDetails() {
		BaseAdapter adapter = new PayRecordsAdapter(RentService.getPaymentRecordsByOrderId(dbHelper, orderId));
		listViewPayRecords.setAdapter(adapter);
		// The panel is sized to fit every row, so the scroll bar is turned off.
		listViewPayRecords.setVerticalScrollBarEnabled(false);

		// Measure items' height.
		View itemView = adapter.getView(0, null, null);
		// Passing 0 for both specs means UNSPECIFIED, so the row reports its natural height
		// without needing a parent.
		itemView.measure(0, 0);
		int itemHeight = itemView.getMeasuredHeight();

		int eleCount = adapter.getCount();
		int itemsHeight = eleCount * itemHeight;

		// n rows have n - 1 dividers between them. For example, 3 rows of 50 px with 1 px dividers
		// give 150 + 2 = 152.
		int dividerHeight = listViewPayRecords.getDividerHeight() * (eleCount - 1);

		payRecordsContainerHeight = itemsHeight + dividerHeight;

		// The collapsed height is 64 dp in pixels; the expanded height adds the rows plus 20 px.
		// With the rows above and a conversion that yields 128 px, the panel grows from 128 to
		// 300.
		int fromHeight = convertDpToPixel(64);
		int toHeight = fromHeight + payRecordsContainerHeight + 20;

		// Same view with reversed endpoints, so collapsing returns exactly to the collapsed
		// height.
		slideDownAnimation = new SlideVerticallyAnimation(payRecordsOuterContainer, fromHeight, toHeight);
		slideUpAnimation = new SlideVerticallyAnimation(payRecordsOuterContainer, toHeight, fromHeight);
		// Expanding takes 100 ms; collapsing takes 200 ms.
		slideDownAnimation.setDuration(100);
		slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Content becomes visible at the start, so it is revealed as the panel grows.
				imageViewTriangle.setVisibility(View.VISIBLE);
				linearLayoutPayRecordsContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

		});
		slideUpAnimation.setDuration(200);
		slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Content is hidden at the start, so only the empty panel shrinks.
				imageViewTriangle.setVisibility(View.GONE);
				linearLayoutPayRecordsContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}
	
	/**
	 * Plays the animation that matches the current flag, then flips it immediately. The flag
	 * therefore records the state being animated toward, not whether the last animation has
	 * finished.
	 */
	@Click(R.id.buttonPayRecords)
	void onViewPayRecordsBtnClick() {
		if (payRecordsContainerExpanded) {
			payRecordsOuterContainer.startAnimation(slideUpAnimation);
		} else {
			payRecordsOuterContainer.startAnimation(slideDownAnimation);
		}
		payRecordsContainerExpanded = !payRecordsContainerExpanded;
	}
	
	/**
	 * Animates a view's height by rewriting its layout params each frame instead of transforming
	 * how it is drawn.
	 */
	private static class SlideVerticallyAnimation extends Animation {

		private View view;
		private int fromHeight;
		private int toHeight;

		public SlideVerticallyAnimation(View view, int fromHeight, int toHeight) {
			super();
			this.view = view;
			this.fromHeight = fromHeight;
			this.toHeight = toHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear blend of the two endpoints. For example, going from 128 to 300 at
			// interpolatedTime 0.5 gives 128 + 172 * 0.5 = 214.
			int newHeight = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.height = newHeight;
			// Setting the params again requests a new layout with the new height.
			view.setLayoutParams(layoutParams);
		}

		/**
		 * Both overrides report no matrix or bounds change, since the resize happens through
		 * layout and the Transformation is left untouched.
		 */
		@Override
		public boolean willChangeTransformationMatrix() {
			return false;
		}

		@Override
		public boolean willChangeBounds() {
			return false;
		}

	}

	/**
	 * A non-static inner class so getView can use the activity's mInflater. Only getCount and
	 * getView read the records; getItem and getItemId return constants.
	 */
	private class PayRecordsAdapter extends BaseAdapter {

		private List<PaymentRecord> records;

		public PayRecordsAdapter(List<PaymentRecord> records) {
			this.records = records;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated only when no view is offered for reuse;
			// preparePaymentDetails passes null to get a new one.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_pay_record, null);
			}
			PaymentRecord record = records.get(position);
			TextView textViewBank = (TextView) convertView.findViewById(R.id.text_view_bank);
			// Channel ids that fromValue does not map to a channel leave the bank text unchanged.
			PayChannelEnum payChannel = PayChannelEnum.fromValue((int) record.getPayChannelId());
			Log.e(TAG, "PayChannelId : " + record.getPayChannelId());
			if(payChannel != null)
			{
				textViewBank.setText(payChannel.getDesc());
			}
			TextView textViewMoney = (TextView) convertView.findViewById(R.id.text_view_money);
			// The amount is printed as its raw value followed by a fixed unit suffix.
			textViewMoney.setText(record.getAmountMoney() + "元");
			TextView textViewCreateTime = (TextView) convertView.findViewById(R.id.text_view_create_time);
			textViewCreateTime.setText(DateUtil.formatDate(record.getCreateTime()));

			return convertView;
		}

	}
	
	/**
	 * Fills the finish-process layout for AUDITING, AUDITED_PASS and AUDITED_NOT_PASS. Steps 1 and
	 * 2 always show the creation and paid times, and AUDITING stops there. The two audited states
	 * set step 3's label and audit time, reveal step 4, and branch on capital state. It ends with
	 * preparePaymentDetails, like the paid-cancel path.
	 */
	private void toFinishProcState(OrderStateEnum orderState,OrderRecord orderRecord){
		TextView textView = null;
		String time = "";
		OrderCapitalStateEnum capitalState = null;
		setContentView(R.layout.activity_orderstate_finish_proc);
		textView = (TextView) findViewById(R.id.textViewtextViewOrderState1CreateTime);
		textView.setText(DateUtil.formatDate(orderRecord.getCreateTime()));
		
		textView = (TextView) findViewById(R.id.textViewtextViewOrderState2CreateTime);
		String paytime = DateUtil.formatDate(orderRecord.getPayedTime());
		textView.setText(paytime);
		//已审核
		if(orderState ==  OrderStateEnum.AUDITED_PASS){
			textView = (TextView) findViewById(R.id.textViewOrderState3);
			textView.setText("审核通过");
			
			textView = (TextView) findViewById(R.id.textViewtextViewOrderState3CreateTime);
			time = DateUtil.formatDate(orderRecord.getAuditTime());
			textView.setText(time);
			
			// Coloring step 3's lower link and showing row 4 mark the move past the audit.
			View view = findViewById(R.id.relativeLayoutOrderState3line2);
			view.setBackgroundResource(R.color.yellow);
			
			view = findViewById(R.id.relativeLayoutState4);
			view.setVisibility(View.VISIBLE);

			capitalState =  OrderCapitalStateEnum.fromValue(orderRecord.getCapitalState());
			// 放款状态（已放款）
			if (capitalState == OrderCapitalStateEnum.PAYOUTING) {
				// Only PAYOUTING colors step 4's lower link and reveals step 5 here, stamped with
				// the payout time.
				findViewById(R.id.relativeLayoutOrderState4line2).setBackgroundResource(R.color.yellow);
				
				findViewById(R.id.relative_layout_5).setVisibility(View.VISIBLE);
				time = DateUtil.formatDate(orderRecord.getPayoutTime());
				textView = (TextView) findViewById(R.id.textViewtextViewOrderState5CreateTime);
				textView.setText(time);
			}
			//审核不通过
		}else if(orderState == OrderStateEnum.AUDITED_NOT_PASS){
			textView = (TextView) findViewById(R.id.textViewOrderState3);
			textView.setText("审核不通过");
			
			textView = (TextView) findViewById(R.id.textViewtextViewOrderState3CreateTime);
			time = DateUtil.formatDate(orderRecord.getAuditTime());
			textView.setText(time);
			
			View view = findViewById(R.id.relativeLayoutOrderState3line2);
			view.setBackgroundResource(R.color.yellow);
			
			view = findViewById(R.id.relativeLayoutState4);
			view.setVisibility(View.VISIBLE);
			
			// Step 4's label view is fetched before the branch because both outcomes relabel it.
			textView = (TextView) findViewById(R.id.textViewOrderState4);
			capitalState =  OrderCapitalStateEnum.fromValue(orderRecord.getCapitalState());
			//放款状态(已退款)
			if (capitalState == OrderCapitalStateEnum.WITHDRAWED) {
				// Finished withdrawal: steps 4 and 5 share the modify time, and step 5 gets a
				// fixed label.
				textView.setText("退款完成");
				
				time = DateUtil.formatDate(orderRecord.getModifyTime());
				textView = (TextView) findViewById(R.id.textViewtextViewOrderState4CreateTime);
				textView.setText(time);
				findViewById(R.id.relativeLayoutOrderState4line2).setBackgroundResource(R.color.yellow);
				
				findViewById(R.id.relative_layout_5).setVisibility(View.VISIBLE);
				textView = (TextView) findViewById(R.id.textViewtextViewOrderState5CreateTime);
				textView.setText(time);
				
				textView = (TextView) findViewById(R.id.textViewOrderState5);
				textView.setText("已取消");
				
			} else {
				// Any other capital state only relabels step 4, with no time and no step 5.
				textView.setText("退款中");
			}
		}
		preparePaymentDetails();
	}
}
