package com.caltetix.activitys.mine;

import com.caltetix.mars.R;
import com.caltetix.marsbase.entitys.UserBrief;

import org.androidannotations.annotations.EActivity;

/**
 * The credit mall: the credit the user has to spend, as the server reports it.
 */
@EActivity
public class CreditMallActivity extends UserBriefPageActivity {

    @Override
    protected int getTitleResId() {
        return R.string.credit_mall;
    }

    @Override
    protected void showUserBrief(UserBrief userBrief) {
        infoContent.setText(getString(R.string.available_credit, userBrief.getAvailableCreditStr()));
    }
}
