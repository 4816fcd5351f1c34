/*
 * Supplies the title and body string resources of the user agreement page; TextPageActivity
 * inflates the shared layout and shows them.
 */
package com.caltetix.activitys.mine;

import com.caltetix.activitys.TextPageActivity;
import com.caltetix.mars.R;

import org.androidannotations.annotations.EActivity;

/**
 * The user agreement.
 */
@EActivity
public class UserAgreementActivity extends TextPageActivity {

    @Override
    protected int getTitleResId() {
        return R.string.protocol;
    }

    @Override
    protected int getTextResId() {
        return R.string.user_agreement_text;
    }
}
