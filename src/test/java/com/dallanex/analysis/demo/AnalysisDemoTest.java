/*
 * Starts the demo activity under Robolectric and checks the order of analytics calls it makes. The
 * calls are read from the static list a.calls, which records each call as "name(args)".
 */
package com.dallanex.analysis.demo;

import com.caltetix.wap.android.R;
import com.dallanex.creditcard.android.a;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The quick-pay SDK's analytics demo: each of its buttons reaches the analytics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisDemoTest {

    @After
    public void clearCalls() {
        // calls is static and outlives each test, so it is emptied afterwards.
        a.calls.clear();
    }

    @Test
    public void eachButtonReachesTheAnalytics() {
        TestActivity demo = Robolectric.buildActivity(TestActivity.class).setup().get();
        // setup alone makes these four calls, in this order.
        assertEquals("[a(100000_1_1,TerminalId), a(), b(context), d(context)]", a.calls.toString());
        int[] buttons = { R.id.vertical, R.id.alignBounds, R.id.alignMargins, R.id.bottom, R.id.top, R.id.left,
                R.id.right, R.id.center_vertical };
        // Cleared so that only the clicks' calls remain.
        a.calls.clear();
        for (int id : buttons) {
            demo.findViewById(id).performClick();
        }
        // Eight buttons give eight entries, one per click, in click order.
        assertEquals("[a(TestActivity), b(TestActivity), a(TestActivity,eventId), a(TestActivity,eventId,lable),"
                + " a(错误信息), b(错误信息,TestActivity), a(context), d(context)]", a.calls.toString());
    }
}
