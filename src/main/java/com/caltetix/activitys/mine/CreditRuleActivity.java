/*
 * Supplies the title and body string resources of the credit rule page; TextPageActivity inflates
 * the shared layout and shows them under the header.
 */
package com.caltetix.activitys.mine;

import com.caltetix.activitys.TextPageActivity;
import com.caltetix.mars.R;

import org.androidannotations.annotations.EActivity;

/**
 * How credit is earned and used.
 */
@EActivity
public class CreditRuleActivity extends TextPageActivity {

    @Override
    protected int getTitleResId() {
        return R.string.credit_rule;
    }

    @Override
    protected int getTextResId() {
        return R.string.credit_rule_text;
    }
}
