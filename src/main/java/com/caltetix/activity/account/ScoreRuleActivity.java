/*
 * Shows the points-rules page: it sets the static layout, registers the activity with
 * ExitApplication, and sets a fixed header title.
 */
package com.caltetix.activity.account;

import android.os.Bundle;

import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.EActivity;

@EActivity
public class ScoreRuleActivity extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorerule);
        ExitApplication.getInstance().addActivity(this);
        setHeaderTitle("积分规则");
    }
    
}
