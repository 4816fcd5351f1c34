/*
 * Binds each home entry's billing plan to a row and picks a layout from the plan's state: an
 * invalid contract, a finished payment, a paid-then-cancelled order, or payment detail with a
 * fixed or editable extra amount. getView stores the row's entry and plan in homeData and
 * currBillingPlan, which showFinishPay then reads, so that helper only works during a binding.
 * Listeners supplied by the caller handle cycle, arrival-type, pay and order-status taps and find
 * their row through the tags set here. Typing an extra amount writes into the plan in
 * ZFBApplication.homeDataList at the row's position.
 */
package com.caltetix.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.marsbase.entitys.BillingPlan;
import com.caltetix.marsbase.entitys.HomeData;
import com.caltetix.marsbase.enums.BillingCycleEnum;
import com.caltetix.marsbase.utils.PhoneUtil;
import com.caltetix.marsbase.widgets.AmountEditText;
import com.caltetix.marsbase.widgets.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class BillingPlanAdapter extends BaseAdapter {

    private static final String TAG = "BillingPlanAdapter";
    /**
     * Entry of the row being bound; overwritten on every getView call, so it refers to the right
     * row only during that call.
     */
    private HomeData homeData;
    private LayoutInflater inflater;
    private OnClickListener billingCycleListener;
    private OnClickListener payListener;
    private OnClickListener chooseArrivalTypeListener;
    private OnClickListener orderStatusListener;
    private ProgressDialog progressDialog;
    /**
     * Plan of the row being bound, also replaced on each getView; showFinishPay reads it together
     * with homeData.
     */
    private BillingPlan currBillingPlan;
    private Context context;
    /**
     * Text of the extra-amount field just before the latest edit; one field serves every row, set
     * in beforeTextChanged and compared in afterTextChanged of the same edit.
     */
    private String beforeText;
    private List<HomeData> homeDataList;
    /**
     * Put on the arrival-type picker once a plan has money paid or an order created, so a tap only
     * shows a toast saying the arrival time of a lease with an order can't be changed, instead of
     * opening the chooser.
     */
    private OnClickListener afterPaidClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            PhoneUtil.showBottomToast(context, "已生成订单的租约不可修改到账时间哦");
        }
    };

    /**
     * The fourth listener is stored as the arrival-type chooser; the list starts empty, so no rows
     * show until update is called.
     */
    public BillingPlanAdapter(Context context, OnClickListener
            billingCycleListener, OnClickListener orderStatusListener,
                              OnClickListener payListener, OnClickListener
                                      orderTypeListener) {

        this.inflater = LayoutInflater.from(context);
        this.payListener = payListener;
        this.context = context;
        this.chooseArrivalTypeListener = orderTypeListener;
        this.billingCycleListener = billingCycleListener;
        this.orderStatusListener = orderStatusListener;
        progressDialog = new ProgressDialog(context);
        homeDataList = new ArrayList<HomeData>();
    }

    @Override
    public int getCount() {
        return homeDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return homeDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        homeData = homeDataList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_billing_plan, null);
            holder = new ViewHolder(convertView);
        } else {
            // ViewHolder's constructor put itself in the view's tag, so a recycled row gives the
            // holder back here.
            holder = (ViewHolder) convertView.getTag();
        }
        currBillingPlan = homeData.getBillingPlan();
        // A null plan leaves the row with whatever the inflated layout or an earlier row put
        // there.
        if (null != currBillingPlan) {
            holder.billingCycleIcon.setImageResource(BillingCycleEnum
                    .getBillingCycleImageViewBy(currBillingPlan.getBillingCycle
                            ()));
            holder.beginEndDateContent.setText(currBillingPlan
                    .getPlanBeginEndDateString());
            holder.currentBillingCycleContent.setText(homeData
                    .getBillingPlan().getBillingCycleNumStr());
            holder.payeeNameContent.setText(homeData.getPayeeName());
            // Contract failure is checked before any payment state, so an invalid contract shows
            // the invalid layout even if the plan is paid.
            if (homeData.isContractFailure()) {
                holder.billingPlanDetail.setVisibility(View.GONE);
                holder.finishPayRelativeLayout.setVisibility(View.VISIBLE);
                // The cycle picker is disabled here so a recycled row can't keep the tap listener
                // it had as an editable row.
                showBillingCyclePicker(false, holder);
                holder.iconFinishPay.setImageResource(R.mipmap.icon_invaild);
                isShowInvalidView(holder, true);
                // The house name shows only when present and is cleared otherwise, so a recycled
                // row doesn't keep another entry's name.
                if (homeData.hasHouseName()) {
                    holder.houseNameContent.setVisibility(View.VISIBLE);
                    holder.houseNameContent.setText(homeData.getHouseName());
                } else {
                    holder.houseNameContent.setVisibility(View.GONE);
                    holder.houseNameContent.setText("");
                }
                // The order-status listener gets the plan object itself from this tag rather than
                // a position.
                holder.orderStatusButton.setTag(currBillingPlan);
                holder.orderStatusButton.setOnClickListener(orderStatusListener);
            } else {
                // Hides the invalid notice and brings back the pay info that the invalid layout
                // hides.
                isShowInvalidView(holder, false);
                //判断租金计划是否完成缴费
                if (currBillingPlan.isFinishPaid()) {
                    showFinishPay(holder);
                    //判断租金计划是否有缴费
                } else if (currBillingPlan.hasPaidMoney() && currBillingPlan.isCancelOrder()) {
                    showFinishPay(holder);
                    holder.iconFinishPay.setVisibility(View.GONE);
                    holder.finishPayContent.setVisibility(View.GONE);
                } else {
                    // Only the remaining cases reach the detail layout, which takes the place of
                    // the finished panel.
                    holder.billingPlanDetail.setVisibility(View.VISIBLE);
                    holder.finishPayRelativeLayout.setVisibility(View.GONE);
                    holder.shouldPayContent.setText(currBillingPlan
                            .formatedShouldPayAmount());
                    holder.amountContent.setText(currBillingPlan
                            .formatedRentAmount());
                    //判断租金计划是否有缴费
                    if (currBillingPlan.hasPaidMoney()) {
                        // With money already paid, the paid row appears, the extra amount becomes
                        // fixed text, the arrival type is locked behind the toast listener and the
                        // button reads "continue paying".
                        holder.paidLinearLayout.setVisibility(View.VISIBLE);
                        holder.paidAmountContent
                                .setText(currBillingPlan.formatedPaidMoney());
                        showOtherAmountContent(holder, currBillingPlan
                                .getOtherAmountString());
                        holder.arrivalTypePicker.setOnClickListener
                                (afterPaidClickListener);
                        holder.payButton.setText("继续支付");
                    }
                    // Disabled by default here; only the unpaid case with no order below turns it
                    // back on.
                    showBillingCyclePicker(false, holder);
                    holder.arrivalTypeContent.setText(currBillingPlan.getArrivalTypeDesc());

                    // The pay listener learns the row from this position tag.
                    holder.payButton.setTag(position);
                    holder.payButton.setOnClickListener(payListener);
                    //判断租金计划未支付
                    if (currBillingPlan.isUnpaid()) {
                        // An unpaid plan hides the paid row again, overriding the hasPaidMoney
                        // branch above and any state left by a recycled row.
                        holder.paidLinearLayout.setVisibility(View.GONE);
                        //判断租金计划未支付是否已生成订单
                        if (currBillingPlan.hasCreateOrder()) {
                            // Once an order exists, the extra amount is shown as fixed text from
                            // getOtherAmountStr and the arrival type is locked.
                            showOtherAmountContent(holder, currBillingPlan
                                    .getOtherAmountStr());
                            holder.arrivalTypePicker.setOnClickListener
                                    (afterPaidClickListener);
                            holder.payButton.setText("继续支付");
                            //判断租金计划未支付未生成订单
                        } else {
                            // Only an unpaid plan with no order can change its cycle, and the
                            // cycle listener reads the row from this tag.
                            holder.billingCyclePicker.setTag(position);
                            showBillingCyclePicker(true, holder);
                            // Without a chosen arrival time, the plan in
                            // ZFBApplication.homeDataList at this position gets its arrival type
                            // initialized, then the label is read from currBillingPlan.
                            if (!currBillingPlan.isChooseArriveTime()) {
                                ZFBApplication.homeDataList.get(position)
                                        .getBillingPlan().initArrivalType();
                                holder.arrivalTypeContent.setText(currBillingPlan
                                        .getArrivalTypeDesc());
                            }
                            // The arrival-type chooser also learns the row from this tag.
                            holder.arrivalTypePicker.setTag(position);
                            holder.arrivalTypePicker
                                    .setOnClickListener(chooseArrivalTypeListener);
                            holder.payButton.setText("付款");
                            // A recycled row drops the watcher of the row it showed before.
                            holder.otherAmountEditText.removeTextChangedListener(holder.otherAmountWatcher);
                            // The text is set after the old watcher is removed and before the new
                            // one is added, so filling the field runs the edit logic of neither
                            // row.
                            holder.otherAmountEditText.setText(currBillingPlan.getOtherAmountString());
                            holder.otherAmountEditText.setVisibility(View.VISIBLE);
                            holder.otherAmountContent.setVisibility(View.GONE);
                            // A final copy of the holder lets the anonymous watcher reach this
                            // row's views.
                            final ViewHolder holder1 = holder;
                            // The new watcher is kept on the holder so the next binding of this
                            // view can remove it.
                            holder.otherAmountEditText.addTextChangedListener(holder.otherAmountWatcher = new TextWatcher() {

                                @Override
                                public void onTextChanged(CharSequence s, int
                                        start, int before, int count) {

                                }

                                @Override
                                public void beforeTextChanged(CharSequence s,
                                                              int start, int
                                                                      count,
                                                              int after) {
                                    // Saves the text as it was before the change, for the equality
                                    // check in afterTextChanged.
                                    beforeText = s.toString();

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Edits that leave the text unchanged, such as setting the
                                    // same value again, are ignored.
                                    if (!beforeText.equals(s.toString())) {
                                        String editext = s.toString();
                                        String str = editext.trim();
                                        int length = str.length();
                                        // A blank field or a lone dot is treated as an empty
                                        // amount and is still written to the plan.
                                        if (length == 0) {
                                            editext = "";
                                        } else {
                                            if (length == 1) {
                                                if (str.equals(".")) {
                                                    editext = "";
                                                }
                                            } else {
                                                // Input that starts with two zeros, or holds two
                                                // dots in a row, returns without writing to the plan
                                                // or refreshing the amount due.
                                                if (str.indexOf("00") == 0) {
                                                    return;
                                                }
                                                if (str.contains("..")) {
                                                    str.replace("..", ".");
                                                    return;
                                                }
                                                // More than two digits after the dot also returns
                                                // without writing: for "12.345" the dot is at 2 and
                                                // 2 + 3 < 6, while "12.34" gives 5, not less than 5,
                                                // and is accepted.
                                                if (str.contains(".")) {
                                                    int dotIndex = str.indexOf(".");
                                                    if (dotIndex != -1 && dotIndex + 3 < str.length()) {
                                                        editext = beforeText;
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                        // If the new amount differs from the plan's, commission
                                        // and arrival type are reset first and the arrival label
                                        // is refreshed to match the reset type.
                                        if (ZFBApplication.homeDataList.get(position).getBillingPlan().hasChangedOtherAmount(editext)) {
                                            ZFBApplication.homeDataList.get(position)
                                                    .getBillingPlan().initCommission();
                                            ZFBApplication.homeDataList.get(position)
                                                    .getBillingPlan().initArrivalType();
                                            holder1.arrivalTypeContent.setText
                                                    (ZFBApplication.homeDataList
                                                            .get(position)
                                                            .getBillingPlan()
                                                            .getArrivalTypeDesc());
                                        }
                                        // The amount is then stored and the amount due recomputed
                                        // from the same global plan, so the label follows each
                                        // accepted keystroke.
                                        ZFBApplication.homeDataList.get(position)
                                                .getBillingPlan().setOtherAmountFrom(editext);
                                        holder1.shouldPayContent.setText(ZFBApplication
                                                .homeDataList.get(position)
                                                .getBillingPlan().formatedShouldPayAmount());
                                        // Moves the cursor to the end of the accepted text;
                                        // editext is the raw text, or empty in the blank and
                                        // lone-dot cases.
                                        holder1.otherAmountEditText.setSelection(editext.length());
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Holds every view a row binds; being static, it keeps no reference to the adapter.
     */
    static class ViewHolder {

        private ImageView billingCycleIcon;
        private TextView currentBillingCycleContent;
        private TextView beginEndDateContent;
        private TextView payeeNameContent;
        private TextView amountContent;
        private TextView arrivalTypeContent;
        private TextView shouldPayContent;
        private TextView paidAmountContent;
        private Button payButton;
        private LinearLayout billingCyclePicker;
        private LinearLayout paidLinearLayout;
        private LinearLayout invalidLinearLayout;
        private LinearLayout payInfoLinearLayout;
        private RelativeLayout arrivalTypePicker;
        private TextView finishPayContent;
        private AmountEditText otherAmountEditText;
        /**
         * Watcher last attached to otherAmountEditText, kept so a later binding can detach it
         * before attaching another.
         */
        private TextWatcher otherAmountWatcher;
        private ImageView downButton;
        private TextView otherAmountContent;
        private ImageView iconFinishPay;
        private TextView houseNameContent;
        private TextView invalidContent;
        private LinearLayout billingPlanDetail;
        private TextView payAmountContent;
        private TextView payBillingCycleContent;
        private TextView payAddressContent;
        private Button orderStatusButton;
        private RelativeLayout finishPayRelativeLayout;

        public ViewHolder(View convertView) {

            billingCycleIcon = (ImageView) convertView.findViewById(R.id
                    .billingCycleIcon);
            currentBillingCycleContent = (TextView) convertView
                    .findViewById(R.id.currentBillingCycleContent);
            beginEndDateContent = (TextView) convertView
                    .findViewById(R.id.beginEndDateContent);
            payeeNameContent = (TextView) convertView
                    .findViewById(R.id.payeeNameContent);
            amountContent = (TextView) convertView
                    .findViewById(R.id.amountContent);
            arrivalTypeContent = (TextView) convertView
                    .findViewById(R.id.arrivalTypeContent);
            shouldPayContent = (TextView) convertView
                    .findViewById(R.id.shouldPayContent);
            paidAmountContent = (TextView) convertView
                    .findViewById(R.id.paydAmountContent);
            payButton = (Button) convertView.findViewById(R.id.payButton);
            billingCyclePicker = (LinearLayout) convertView
                    .findViewById(R.id.billingCyclePicker);
            paidLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.paydLinearLayout);
            invalidLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.invalidLinearLayout);
            payInfoLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.payInfoLinearLayout);
            arrivalTypePicker = (RelativeLayout) convertView
                    .findViewById(R.id.arrivalTypePicker);
            otherAmountEditText = (AmountEditText) convertView.findViewById(R
                    .id.otherAmountEditText);
            otherAmountContent = (TextView) convertView.findViewById(R.id
                    .otherAmountContent);
            houseNameContent = (TextView) convertView.findViewById(R.id
                    .houseNameContent);
            invalidContent = (TextView) convertView.findViewById(R.id
                    .invalidContent);
            billingPlanDetail = (LinearLayout) convertView.findViewById(R.id
                    .billingPlanDetail);
            payAmountContent = (TextView) convertView.findViewById(R.id
                    .payAmountContent);
            payBillingCycleContent = (TextView) convertView.findViewById(R.id
                    .payBillingCycleContent);
            orderStatusButton = (Button) convertView.findViewById(R.id
                    .orderStatusButton);
            finishPayRelativeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.finishPayRelativeLayout);
            payAddressContent = (TextView) convertView.findViewById(R.id
                    .payAddressContent);
            finishPayContent = (TextView) convertView.findViewById(R.id
                    .finishPayContent);
            downButton = (ImageView) convertView.findViewById(R.id
                    .downButton);
            iconFinishPay = (ImageView) convertView.findViewById(R.id
                    .iconFinishPay);

            // Storing the holder as the tag is what lets getView reuse it for recycled rows.
            convertView.setTag(this);
        }
    }

    /**
     * The invalid notice and its area share one visibility, and the pay info always takes the
     * opposite one.
     */
    private void isShowInvalidView(ViewHolder holder, boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        holder.invalidContent.setVisibility(visibility);
        holder.invalidLinearLayout.setVisibility(visibility);
        holder.payInfoLinearLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces the editable amount field with a read-only label showing the given text.
     */
    private void showOtherAmountContent(ViewHolder holder, String otherAmount) {
        holder.otherAmountEditText.setVisibility(View.GONE);
        holder.otherAmountContent.setVisibility(View.VISIBLE);
        holder.otherAmountContent.setText(otherAmount);
    }

    /**
     * Showing attaches the cycle listener and the arrow; hiding clears the listener so taps do
     * nothing.
     */
    private void showBillingCyclePicker(boolean isShow, ViewHolder holder) {
        if (isShow) {
            holder.billingCyclePicker.setOnClickListener(billingCycleListener);
            holder.downButton.setVisibility(View.VISIBLE);
        } else {
            holder.billingCyclePicker.setOnClickListener(null);
            holder.downButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads homeData and currBillingPlan, so it relies on getView having set them for this row
     * first; it also restores the finished icon that the invalid layout swaps out.
     */
    private void showFinishPay(ViewHolder holder) {
        holder.billingPlanDetail.setVisibility(View.GONE);
        holder.finishPayRelativeLayout.setVisibility(View.VISIBLE);
        showBillingCyclePicker(false, holder);
        holder.payAddressContent.setText(homeData.getHouseName());
        holder.payBillingCycleContent.setText(currBillingPlan.getPaidBillingCycleStr());
        holder.payAmountContent.setText(currBillingPlan.formatedPaidMoney());
        holder.orderStatusButton.setTag(currBillingPlan);
        holder.orderStatusButton.setOnClickListener(orderStatusListener);
        holder.iconFinishPay.setImageResource(R.mipmap.icon_finish_pay);
    }

    /**
     * Keeps the passed list object itself and redraws.
     */
    public void update(List<HomeData> homeDataList) {
        this.homeDataList = homeDataList;
        notifyDataSetChanged();
    }

}
