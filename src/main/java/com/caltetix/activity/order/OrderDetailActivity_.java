/*
 * Extends OrderDetailActivity to load its strings, bind its views and click handlers, and move
 * chosen calls onto the right thread. During onCreate, init_ loads string resources and registers
 * this activity with a notifier that is installed as the current one only for that call. Every
 * setContentView overload then fires onViewChanged, which looks up the views and attaches the
 * click listeners. UI updates and order cancellation are posted to a main-looper handler, while
 * the two database reads run through BackgroundExecutor. IntentBuilder_ builds the Intent that
 * launches this class from a Context or a support Fragment.
 */
package com.caltetix.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.wap.android.R;

import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.json.JSONObject;

public final class OrderDetailActivity_
    extends OrderDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered in init_; the setContentView overloads notify it so the view
     * fields are filled once a layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this instance's notifier before init_ makes registerOnViewChangedListener
        // attach to it. The previous notifier is restored after super.onCreate, so the swap lasts
        // only for this creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the strings are loaded and the listener is registered
        // before any setContentView made during creation.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each string is read once here; Resources.getString throws if an id is not found, which
        // would fail creation.
        Resources resources_ = this.getResources();
        rmb = resources_.getString(R.string.rmb);
        strUploadRentData = resources_.getString(R.string.upload_rent_data);
        strModifyPayee = resources_.getString(R.string.modify_payee_account);
        orderDetail = resources_.getString(R.string.order_detail);
        strNeedRentData = resources_.getString(R.string.tip_need_rent_data);
        strPayeeError = resources_.getString(R.string.tip_payee_error);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super.setContentView so findViewById sees the new hierarchy; the two
        // overloads below follow the same order.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Launch entry points, used as intent(context).start() or
     * intent(fragment).startForResult(code).
     */
    public static OrderDetailActivity_ .IntentBuilder_ intent(Context context) {
        return new OrderDetailActivity_ .IntentBuilder_(context);
    }

    public static OrderDetailActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new OrderDetailActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for any id missing from the layout, and these fields take that
        // value as is.
        textViewHeaderTitle = ((TextView) hasViews.findViewById(R.id.textViewHeaderTitle));
        textViewRightHeader = ((TextView) hasViews.findViewById(R.id.textViewRightHeader));
        relativeLayoutRight = ((RelativeLayout) hasViews.findViewById(R.id.relativeLayoutRight));
        btnOrderDetail = ((LinearLayout) hasViews.findViewById(R.id.btn_order_detail));
        relativeLayoutOrderState = ((RelativeLayout) hasViews.findViewById(R.id.relativeLayoutOrderState));
        textViewAddressRefundment = ((TextView) hasViews.findViewById(R.id.textViewAddressRefundment));
        textViewIsInformPayee = ((TextView) hasViews.findViewById(R.id.textViewIsInformPayee));
        textViewAddress = ((TextView) hasViews.findViewById(R.id.textViewAddress));
        textViewRefundmentAmount = ((TextView) hasViews.findViewById(R.id.textViewRefundmentAmount));
        relativeLayoutPayDetail = ((RelativeLayout) hasViews.findViewById(R.id.relativeLayoutPayDetail));
        linearLayoutRefundmentDetail = ((LinearLayout) hasViews.findViewById(R.id.lineaLayoutRefundmentDetail));
        textViewFeeDesc = ((TextView) hasViews.findViewById(R.id.textViewFeeDesc));
        textViewBankName = ((TextView) hasViews.findViewById(R.id.textViewBankName));
        textViewRefundmentAccountDesc = ((TextView) hasViews.findViewById(R.id.textViewRefundmentAccountDesc));
        relativeLayoutMoreMenu = ((RelativeLayout) hasViews.findViewById(R.id.relativeLayoutMoreMenu));
        textViewRefundmentReasonDesc = ((TextView) hasViews.findViewById(R.id.textViewRefundmentReasonDesc));
        textViewPayeePhoneDesc = ((TextView) hasViews.findViewById(R.id.textViewPayeePhoneDesc));
        textViewPayDetailAmount = ((TextView) hasViews.findViewById(R.id.textViewPayDetailAmount));
        lineaLayoutOrderDetail = ((LinearLayout) hasViews.findViewById(R.id.lineaLayoutOrderDetail));
        imageViewBankIcon = ((ImageView) hasViews.findViewById(R.id.imageViewBankIcon));
        textViewPayAmountDesc = ((TextView) hasViews.findViewById(R.id.textViewPayAmountDesc));
        textViewArriveTimeDesc = ((TextView) hasViews.findViewById(R.id.textViewArriveTimeDesc));
        textViewWaterFeeDesc = ((TextView) hasViews.findViewById(R.id.textViewWaterFeeDesc));
        textViewOrderState = ((TextView) hasViews.findViewById(R.id.textViewOrderState));
        textViewRefundmentTimeDesc = ((TextView) hasViews.findViewById(R.id.textViewRefundmentTimeDesc));
        relativeLayoutTip = ((RelativeLayout) hasViews.findViewById(R.id.relativeLayoutTip));
        textViewOrderIdDesc = ((TextView) hasViews.findViewById(R.id.textViewOrderIdDesc));
        btnRefundmentDetail = ((LinearLayout) hasViews.findViewById(R.id.btn_refundment_detail));
        textViewPayed = ((TextView) hasViews.findViewById(R.id.textViewPayed));
        textViewTotalAmount = ((TextView) hasViews.findViewById(R.id.textViewTotalAmount));
        textViewCreateTimeDesc = ((TextView) hasViews.findViewById(R.id.textViewCreateTimeDesc));
        textViewPayCountDesc = ((TextView) hasViews.findViewById(R.id.textViewPayCountDesc));
        textViewPayeeName = ((TextView) hasViews.findViewById(R.id.textViewPayeeName));
        textViewTipTitle = ((TextView) hasViews.findViewById(R.id.textViewTipTitle));
        buttonPay = ((Button) hasViews.findViewById(R.id.buttonPay));
        textViewTipDesc = ((TextView) hasViews.findViewById(R.id.textViewTipDesc));
        textViewDepositDesc = ((TextView) hasViews.findViewById(R.id.textViewDepositDesc));
        {
            // A listener is attached only when the view exists, so a layout without one of these
            // ids simply has no handler for it.
            View view = hasViews.findViewById(R.id.relativeLayoutHeaderGoBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OrderDetailActivity_.this.goBackHander();

                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relativeLayoutRight);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OrderDetailActivity_.this.redirectHeaderRight();

                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relativeLayoutMoreMenu);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OrderDetailActivity_.this.showMoreMenu();

                    }

                }
                );
            }
        }
        {
            // This view is looked up only to receive the goBack click; it is not kept in a field.
            View view = hasViews.findViewById(R.id.relativeLayoutBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OrderDetailActivity_.this.goBack();

                    }

                }
                );
            }
        }
    }

    @Override
    public void updateUi(final Map<String, Object> orderDetailMap) {
        // The base update runs later on the main thread, after this method returns, so it can be
        // called from a worker thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                OrderDetailActivity_.super.updateUi(orderDetailMap);
            }

        }
        );
    }

    @Override
    public void updateUiWhenOrderCancelled(final OrderRecord orderRecord) {
        // Posted to the main thread like updateUi, so the cancelled-order UI change is safe from
        // any caller thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                OrderDetailActivity_.super.updateUiWhenOrderCancelled(orderRecord);
            }

        }
        );
    }

    @Override
    public void doCancelOrder(final JSONObject excludeRentData) {
        // Also deferred to the main thread; excludeRentData is captured as final for the runnable.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                OrderDetailActivity_.super.doCancelOrder(excludeRentData);
            }

        }
        );
    }

    @Override
    public void getExcludeDataFromDb() {
        // Wraps the base method so any Throwable goes to the default uncaught-exception handler
        // instead of ending silently inside the executor.
        final Runnable runnable = new Runnable() {


            @Override
            public void run() {
                try {
                    OrderDetailActivity_.super.getExcludeDataFromDb();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
;
        // BackgroundExecutor runs the task off the UI thread so the database read does not block
        // it; view changes need the handler-posting methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                runnable.run();
            }

        }
);
    }

    @Override
    public void getOrderFromDb(final long orderId) {
        // Same background pattern as getExcludeDataFromDb, carrying orderId into the base query.
        final Runnable runnable = new Runnable() {


            @Override
            public void run() {
                try {
                    OrderDetailActivity_.super.getOrderFromDb(orderId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
;
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                runnable.run();
            }

        }
);
    }

    /**
     * Keeps the Intent and where it was launched from; a fragment, when present, takes precedence
     * for result delivery.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, OrderDetailActivity_ .class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            // The context is the fragment's host activity at construction time; getActivity is
            // null for a detached fragment, so the fragment should be attached when this builder
            // is made.
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, OrderDetailActivity_ .class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags already on the Intent rather than adding to them.
         */
        public OrderDetailActivity_ .IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Picks the result receiver: the fragment first, then the context if it is an Activity;
         * otherwise it falls back to a plain start and no result comes back.
         */
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else {
                if (context_ instanceof Activity) {
                    ((Activity) context_).startActivityForResult(intent_, requestCode);
                } else {
                    context_.startActivity(intent_);
                }
            }
        }

    }

}
