/*
 * Supplies the title and body string resources of the quick-pay service agreement page, which
 * TextPageActivity shows under a header.
 */
package com.caltetix.activitys;

import com.caltetix.mars.R;

import org.androidannotations.annotations.EActivity;

/**
 * The quick-pay service agreement.
 */
@EActivity
public class ServiceAgreementActivity extends TextPageActivity {

    @Override
    protected int getTitleResId() {
        return R.string.service_agreement;
    }

    @Override
    protected int getTextResId() {
        return R.string.service_agreement_text;
    }
}
