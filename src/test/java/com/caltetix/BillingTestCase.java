package com.caltetix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.caltetix.activitys.CheckoutCounterActivity;
import com.caltetix.activitys.CheckoutCounterActivity_;
import com.caltetix.activitys.PayResultActivity;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.marsbase.entitys.Cashier;
import com.caltetix.server.Billing;
import com.caltetix.server.Leases;
import com.caltetix.server.User;
import com.dallanex.quickpay.DallanexQuickPay;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the billing and order screens' tests: a signed-in user whose leases are made through the
 * server's own create path, the payment stand-ins put back to unpaid after each test, and small
 * helpers to follow the screens the app opens.
 */
public abstract class BillingTestCase extends ServerTestCase {
    protected User user;

    @Before
    public void signInBillingUser() {
        user = signedIn("13800138000");
        ZFBApplication.homeDataList = new ArrayList<>();
    }

    @After
    public void unpaidAgain() {
        DallanexQuickPay.nextResultCode = "1001";
        PayTask.nextResultStatus = "6001";
        WXAPIFactory.nextPayErrCode = -2;
    }

    /** A house lease from today, its payee made first, as the lease screens send them. */
    protected Leases.Lease lease(String houseName, int monthlyRental, int leaseTerm, int billingCycle) throws Exception {
        synchronized (server.store) {
            JSONObject payee = new JSONObject();
            payee.put("payeeName", "王房东");
            payee.put("payeeBank", 12);
            payee.put("payeeCardNo", "6227001234567890123");
            payee.put("payeePhone", "13900000000");
            payee.put("payeeBankProvince", "330000");
            payee.put("payeeBankCity", "330100");
            long payeeId = server.leases.addPayee(user, payee).getLongValue("autoId");
            JSONObject contract = new JSONObject();
            contract.put("uuid", UUID.randomUUID().toString());
            contract.put("type", 1);
            contract.put("leaseTerm", leaseTerm);
            contract.put("billingCycle", billingCycle);
            contract.put("contractBegin", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            contract.put("name", houseName);
            contract.put("monthlyRental", monthlyRental);
            contract.put("payeeId", payeeId);
            JSONObject house = new JSONObject();
            house.put("uuid", UUID.randomUUID().toString());
            house.put("houseName", houseName);
            house.put("addr", "西湖区文二路" + houseName);
            return server.leases.create(user, contract, house);
        }
    }

    /** An order of the plan, made as the home screen's pay button makes it. */
    protected Billing.Order order(Leases.Plan plan, int arrivalType) {
        synchronized (server.store) {
            return server.billing.createOrder(plan, arrivalType, BigDecimal.ZERO, null);
        }
    }

    /** Money taken for the order, as a confirmed card payment leaves it. */
    protected void pay(Billing.Order order, String amount) {
        synchronized (server.store) {
            server.billing.confirm(server.billing.request(order, amount, Billing.CARD, null));
        }
    }

    /** The checkout counter of an order, opened with its cashier as the unpaid-order prompt opens it. */
    protected CheckoutCounterActivity checkout(Billing.Order order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckoutCounterActivity_.class);
        synchronized (server.store) {
            intent.putExtra("cashier", JSON.parseObject(order.cashier(server.billing, false).toJSONString(), Cashier.class));
        }
        return Robolectric.buildActivity(CheckoutCounterActivity_.class, intent).setup().get();
    }

    /** The order paid in full by Alipay at its checkout counter (the money taken); its result screen. */
    protected PayResultActivity paidByAlipay(Billing.Order order) throws Exception {
        PayTask.nextResultStatus = "9000";
        server.paid = true;
        CheckoutCounterActivity checkout = checkout(order);
        checkout.findViewById(R.id.imageViewAlipay).performClick();
        checkout.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        PayResultActivity result = next(checkout);
        waitFor(() -> result.findViewById(R.id.successDialog).getVisibility() == View.VISIBLE);
        return result;
    }

    /** Starts the screen the activity asked for, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
