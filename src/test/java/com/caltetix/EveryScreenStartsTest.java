/*
 * Starts every activity that the application's package declares, in two tests split by generation.
 * Before the new-generation test, home data and the checkout counter's static fields are filled
 * in. Before the old-generation test, the shared preferences hold a sign-in, the database holds a
 * user row and a stored order, and a camera is registered. startEach reads the declared
 * activities, fills each intent from the table row whose class name matches, starts the activity,
 * runs the main looper, lays out and draws the window, and reports every failure in one assertion.
 * A second assertion checks that every table row matched a declared activity. The static state is
 * cleared after each test.
 */
package com.caltetix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.caltetix.BLL.RentService;
import com.caltetix.BLL.UserService;
import com.caltetix.activitys.CheckoutCounterActivity;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.marsbase.data.CreditCardProvider;
import com.caltetix.marsbase.entitys.BillingPlan;
import com.caltetix.marsbase.entitys.Cashier;
import com.caltetix.marsbase.entitys.HomeData;
import com.caltetix.marsbase.entitys.UserAgreement;
import com.caltetix.server.User;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import static com.caltetix.BLL.TestData.PAYMENT;
import static com.caltetix.BLL.TestData.arr;
import static com.caltetix.BLL.TestData.obj;
import static com.caltetix.BLL.TestData.rentData;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every activity the manifest declares starts once, signed in, with the extras its callers pass,
 * and draws its layout without an error (or, as the quick-pay stand-in does, finishes at once).
 */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenStartsTest extends ServerTestCase {

    /**
     * ORDER and HOUSE are the ids given to rentData and passed again as extras, so the old screens
     * find the stored order and house.
     */
    private static final long ORDER = 11, HOUSE = 21;
    private static final String MOBILE = "13800000001";

    /**
     * These fields are static and outlive the activities, so without this step a later test would
     * see the values set here.
     */
    @After
    public void clearTheStateLeft() {
        ZFBApplication.homeDataList.clear();
        CheckoutCounterActivity.cashier = null;
        CheckoutCounterActivity.payAmount = null;
    }

    @Test
    public void everyNewGenerationScreenStarts() throws Exception {
        signedIn(MOBILE);
        // The plan's order number matches the "1001" orderNo extras of the order screens below.
        BillingPlan plan = new BillingPlan();
        plan.setOrderNo("1001");
        HomeData home = new HomeData();
        home.setBillingPlan(plan);
        ZFBApplication.homeDataList.add(home);
        Cashier cashier = new Cashier();
        // The gross amount matches the "3000" payAmount passed to the payment screens.
        cashier.setGrossAmount(3000.0);
        UserAgreement agreement = new UserAgreement();
        agreement.setMobile(MOBILE);
        // the checkout counter leaves these for the payment screens
        CheckoutCounterActivity.cashier = cashier;
        CheckoutCounterActivity.payAmount = "3000";
        // Each row holds a class name relative to com.caltetix., then extra key/value pairs.
        // Values must be Serializable because startEach casts them.
        startEach(false, new Object[][] {
                {"activitys.CheckoutCounterActivity_", "cashier", cashier},
                {"activitys.PaymentActivity_", "payWay", 1, "orderId", 1L, "payAmount", "3000"},
                {"activitys.PayByCodeActivity_", "choosedCreditCard", CreditCardProvider.getCreditCards().get(0),
                        "userAgreement", agreement, "orderId", "1", "payAmount", "3000"},
                {"activitys.PayResultActivity_", "resultCode", "0000", "orderId", "1", "payRequestId", "1"},
                {"activitys.TransactionDetailActivity_", "currBillingPlan", plan},
                {"activitys.payrent.ChooseBankActivity_", "bankId", 0, "bankCardType", 1},
                {"activitys.payrent.BankBranchActivity_", "bankId", 1, "bankProvince", "110000", "bankCity", "110100"},
                {"activitys.order.OrderDetailActivity_", "orderNo", "1001"},
                {"activitys.order.TradingStatusActivity_", "orderNo", "1001"},
                {"activitys.order.PayProofActivity_", "orderNo", "1001"},
                {"activitys.mine.MyCreditActivity_", "credit", "100"},
                {"activitys.mine.ContractDetailActivity_", "ContractUUID", "c1", "ContractType", 1},
                {"activitys.mine.myInfo.AccountStateActivity_", "realName", "张三", "cardNum", "110101199001011234"},
                {"activitys.mine.myInfo.RealNameActivity_", "realName", "张三", "cardNum", "110101199001011234"},
                {"activitys.mine.myInfo.ApprovalStatusActivity_", "time", "2025-01-01"},
                {"activitys.mine.myInfo.EmailActivity_", "email", "a@example.com"},
                {"activitys.mine.myInfo.PhoneActivity_", "mobile", MOBILE},
                {"activitys.mine.myInfo.NickNameActivity_", "nickName", "张三"},
                {"activitys.mine.myInfo.UnbindPhoneActivity_", "phoneNum", MOBILE},
                {"activitys.login.ResetPasswordActivity_", "userId", "1"},
        });
    }

    @Test
    public void everyOldGenerationScreenStarts() throws Exception {
        // as the old sign-in leaves it: the wap cookie, the user id and the User row
        User user = server.store.register(MOBILE, "");
        // The wap value is "wap=" plus a new session of the user, and userId is stored as a
        // string.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_wap", 0).edit()
                .putString("wap", "wap=" + server.store.newSession(user)).putString("userId", String.valueOf(user.id)).commit();
        // The screens obtain their database helper through OpenHelperManager too.
        DBHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DBHelper.class);
        // The user's fastjson object is turned into org.json through its string form, because
        // parseUserData2Db takes org.json.
        UserService.parseUserData2Db(db, new JSONObject(user.userPersonal().toJSONString()), MOBILE);
        // an order paid and being audited, and the wizard's draft before the order confirmation
        RentService.saveRentData(db, rentData(ORDER, HOUSE, arr(obj(PAYMENT, "recordId", 31, "orderId", ORDER, "amountMoney", 3000,
                "paymentRecordType", 1, "createTime", "2025-01-01")), "creatorId", user.id, "ownerId", user.id, "orderState", 2,
                "amountMoney", 3000, "createTime", "2025-01-01", "rentBeginDate", "2025-01-01", "rentEndDate", "2025-12-31",
                "payMonthBegin", "2025-01-01", "payMonthEnd", "2025-03-31"));
        // The draft values are all stored as strings; for example the count is "12", not 12.
        RuntimeEnvironment.getApplication().getSharedPreferences("rent_house", 0).edit()
                .putString("rent_begin_date", "2025-01-01").putString("rent_count", "12").putString("payee_name", "李四")
                .putString("payee_bank_no", "6222020000001234").putString("payee_mobile", "13900000000").commit();
        // Registers camera id 0 so the camera screen finds a camera when it starts.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        startEach(true, new Object[][] {
                {"activity.HouseHomeActivity_", "houseId", HOUSE},
                {"activity.ShowImageActivity_", "url", server.baseUrl() + "/img/1/a.jpg"},
                {"activity.account.CheckChargeAccountActivity_", "isCheck", true, "orderId", ORDER},
                {"activity.account.RebindMobile1Activity_", "mobile", MOBILE},
                {"activity.account.RebindMobile2Activity_", "oldMobile", MOBILE, "sign", "s"},
                {"activity.login.Registe2Activity_", "mobile", MOBILE},
                {"activity.login.Active51User2Activity_", "mobile", MOBILE},
                {"activity.login.ActiveAlipay2Activity_", "mobile", MOBILE},
                {"activity.login.GetPwd2Activity_", "mobile", MOBILE, "loginCode", MOBILE},
                {"activity.login.SelectAuthWayActivity_", "mobile", MOBILE, "loginCode", MOBILE},
                {"activity.login.SetPwdActivity_", "mobile", MOBILE, "loginCode", MOBILE, "sign", "s"},
                {"activity.order.OrderDetailActivity_", "orderId", ORDER},
                {"activity.order.OrderStateActivity_", "orderId", ORDER},
                {"activity.order.ModifyPayeeActivity_", "orderId", ORDER},
                {"activity.order.AddPhotoActivity_", "orderId", ORDER},
                {"activity.pay.OnlinePayActivity_", "orderId", ORDER},
                {"activity.pay.CreditCardPayActivity_", "orderId", ORDER, "payAmount", "3000"},
                {"activity.pay.ChooseBankActivity_", "orderId", ORDER, "payAmount", "3000"},
                {"activity.pay.PayConfirmActivity_", "orderId", ORDER, "payRequestId", "1", "payAmount", 3000.0},
                {"activity.rent.ReRentActivity_", "refferOrderId", ORDER},
                {"activity.rent.PayDetailActivity_", "rentMonths", 12, "rentBegin", "2025-01-01"},
                {"activity.rent.CameraActivity_", "orderId", ORDER, "header", "上传合同", "upload_type", 1},
                {"activity.rent.ConfirmOrderActivity_", "payMonthBegin", "2025-01-01", "payMonths", 3, "amountMoney", 9000.0},
                {"activity.rent.SelectSubbranchActivity_", "bankId", 1, "provinceCode", "110000", "cityCode", "110100"},
        });
    }

    /**
     * Starts each declared activity of one generation (old: com.caltetix.activity.* and the
     * quick-pay SDK's com.dallanex.*), with its extras from the table, and lists every failure.
     */
    private void startEach(boolean old, Object[][] extras) throws Exception {
        // Failures are collected rather than thrown, so a single run reports every broken screen.
        List<String> failed = new ArrayList<String>();
        // Counts each row once, at its first pair. A row naming no declared activity of this
        // generation is never counted, and a row with no pairs would not be counted either.
        int rowsUsed = 0;
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // The trailing dot matters: "com.caltetix.activitys.PaymentActivity_" does not start
            // with "com.caltetix.activity.", so it falls in the new generation.
            if (old != (info.name.startsWith("com.caltetix.activity.") || info.name.startsWith("com.dallanex."))) {
                continue;
            }
            // A declared activity with no row starts with an empty intent.
            Intent intent = new Intent();
            for (Object[] row : extras) {
                // The name test sits in the loop condition, so rows for other activities add
                // nothing; i steps over key/value pairs starting after the class name.
                for (int i = 1; ("com.caltetix." + row[0]).equals(info.name) && i < row.length; i += 2) {
                    intent.putExtra((String) row[i], (Serializable) row[i + 1]);
                    rowsUsed += i == 1 ? 1 : 0;
                }
            }
            try {
                // setup drives the activity through create, start, resume and becoming visible.
                Activity screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                        .setup().get();
                // Ten rounds of idling with 10 ms sleeps, about 100 ms in all, give background
                // work time to post to the main thread and have it run.
                for (int i = 0; i < 10; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                View window = screen.getWindow().getDecorView();
                // Measuring, laying out and drawing at an exact 480x800 size make errors in layout
                // or drawing code show up here.
                window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                window.layout(0, 0, 480, 800);
                window.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
                // the old generation's base class is declared too, but has no layout of its own
                if (!screen.isFinishing() && ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() == 0
                        && !info.name.equals("com.caltetix.activity.BaseActivity_")) {
                    failed.add(info.name + ": no layout");
                }
            } catch (Throwable e) {
                // Starts from the top frame and moves to the first frame whose class starts with
                // "com." only while the chosen frame is outside "com.". For example, if the top
                // frame is in android.view and the next is in com.caltetix, the second is
                // reported; later com frames do not replace it.
                StackTraceElement at = e.getStackTrace()[0];
                for (StackTraceElement frame : e.getStackTrace()) {
                    if (frame.getClassName().startsWith("com.") && !at.getClassName().startsWith("com.")) {
                        at = frame;
                    }
                }
                failed.add(info.name + ": " + e + " at " + at);
            }
        }
        // Comparing with "" makes the assertion message list every failure, one per line.
        assertEquals("", String.join("\n", failed));
        // Also fails when a row sits in the wrong generation's table, because its name is then
        // skipped by the generation filter.
        assertEquals("every row names a declared screen", extras.length, rowsUsed);
    }
}
