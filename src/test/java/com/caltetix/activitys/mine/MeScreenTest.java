/*
 * Drives the "me" screen and the coupon screen against the server from the ServerTestCase base,
 * checking both what the screens show and what the server's records hold afterwards. The first
 * test loads the user's brief, signs in for the day, and follows the credit button to the credit
 * and rules screens. The second redeems coupon codes. Both tests change a User record before or
 * while the screens run and then read it back, so screen state and server state are checked
 * together.
 */
package com.caltetix.activitys.mine;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltetix.ServerTestCase;
import com.caltetix.mars.R;
import com.caltetix.server.MineState;
import com.caltetix.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "me" hub: the user's brief from the server, the daily sign-in, and coupons by redeem code.
 */
@RunWith(RobolectricTestRunner.class)
public class MeScreenTest extends ServerTestCase {

    /**
     * Reads a TextView's text as a plain String; the cast fails with ClassCastException if the id
     * names another kind of view.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void meShowsTheBriefAndSignsInOnceADay() throws Exception {
        // The returned User is the server's own record, so fields set here before the screen opens
        // are what the brief reports, and later reads see the server's changes.
        User user = signedIn("13800000001");
        user.nickName = "小王";
        user.level = 3;
        user.availableScore = 20;
        final MeActivity me = Robolectric.buildActivity(MeActivity_.class).setup().get();
        // The brief arrives after setup, so the test waits for the nickname before checking the
        // other fields filled from the same reply.
        waitFor(() -> text(me, R.id.loginAccountContent).equals("小王"));
        // Level 3 is shown as this member title.
        assertEquals("黄金会员", text(me, R.id.levelContent));
        assertEquals("20积分", text(me, R.id.availableCreditContent));
        assertEquals("0张优惠券", text(me, R.id.cashCouponCountContent));

        // Signing in adds 5 points, so the 20 set above becomes the 25 asserted below, and the
        // sign-in label turns to its signed-in text.
        me.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> text(me, R.id.signInContent).equals("已签到"));
        assertEquals("25积分", text(me, R.id.availableCreditContent));
        // Once signed today, a second tap sends nothing and says so.
        me.findViewById(R.id.btn_sign_in).performClick();
        // The refusal is a toast raised at once, with no server round trip to wait for.
        assertEquals("今天已经签到过了哦", ShadowToast.getTextOfLatestToast());
        // The record still holds 25, so no second reward was granted.
        assertEquals(25, user.availableScore);

        // The credit screen gets the credit; its header opens the rules.
        me.findViewById(R.id.btn_credit).performClick();
        // The credit screen is built from the intent the me screen started, so it gets exactly the
        // extras the me screen passes.
        MyCreditActivity credit = Robolectric.buildActivity(MyCreditActivity_.class,
                shadowOf(me).getNextStartedActivity()).setup().get();
        assertEquals("25", text(credit, R.id.creditContent));
        // The title bar's right-hand text is what opens the rules screen.
        credit.findViewById(R.id.rightTextView).performClick();
        assertEquals(CreditRuleActivity_.class.getName(),
                shadowOf(credit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRedeemCodeAddsACouponOnceAndAWrongOneIsRefused() throws Exception {
        User user = signedIn("13800000002");
        // A freshly signed-in user has no coupons, so the list starts on its empty view.
        final PreferentialActivity coupons = Robolectric.buildActivity(PreferentialActivity_.class).setup().get();
        final ListView list = (ListView) coupons.findViewById(R.id.couponsListView);
        waitFor(() -> coupons.findViewById(R.id.emptyView).isShown());

        ((EditText) coupons.findViewById(R.id.codeEditText)).setText("NOSUCHCODE");
        // An unknown code is refused with a toast, and nothing reaches the list.
        coupons.findViewById(R.id.exchangeButton).performClick();
        waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) coupons.findViewById(R.id.codeEditText)).setText("fangzu10");
        // The lower-case code is accepted, and the list replaces the empty view with one row.
        coupons.findViewById(R.id.exchangeButton).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1 && list.isShown());
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // The redeemed coupon has a denomination of 10 in the server's billing records.
        assertEquals(10, server.billing.coupons(user).get(0).denomination);

        // The same code again is refused.
        ((EditText) coupons.findViewById(R.id.codeEditText)).setText("FANGZU10");
        // The code just used, typed in upper case, gets the same invalid-code toast.
        coupons.findViewById(R.id.exchangeButton).performClick();
        waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        // There is still one coupon, so the refusal added nothing.
        assertEquals(1, server.billing.coupons(user).size());
    }
}
