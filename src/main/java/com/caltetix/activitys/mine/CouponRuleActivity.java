/*
 * Supplies the title and body string resources of the coupon rule page; TextPageActivity inflates
 * the shared layout and shows them under the header.
 */
package com.caltetix.activitys.mine;

import com.caltetix.activitys.TextPageActivity;
import com.caltetix.mars.R;

import org.androidannotations.annotations.EActivity;

/**
 * How cash coupons are used.
 */
@EActivity
public class CouponRuleActivity extends TextPageActivity {

    @Override
    protected int getTitleResId() {
        return R.string.coupon_rule;
    }

    @Override
    protected int getTextResId() {
        return R.string.coupon_rule_text;
    }
}
