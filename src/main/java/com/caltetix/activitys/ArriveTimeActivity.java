/*
 * Supplies the title and body string resources of the arrival time help page, which
 * TextPageActivity then shows under its header.
 */
package com.caltetix.activitys;

import com.caltetix.mars.R;

import org.androidannotations.annotations.EActivity;

/**
 * Help for the arrival time choice.
 */
@EActivity
public class ArriveTimeActivity extends TextPageActivity {

    @Override
    protected int getTitleResId() {
        return R.string.choose_arrive_type;
    }

    @Override
    protected int getTextResId() {
        return R.string.arrive_time_text;
    }
}
