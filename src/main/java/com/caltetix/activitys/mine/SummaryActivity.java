/*
 * Supplies the title and body string resources of the page that describes the app, which
 * TextPageActivity shows under its header.
 */
package com.caltetix.activitys.mine;

import com.caltetix.activitys.TextPageActivity;
import com.caltetix.mars.R;

import org.androidannotations.annotations.EActivity;

/**
 * What the app does.
 */
@EActivity
public class SummaryActivity extends TextPageActivity {

    @Override
    protected int getTitleResId() {
        return R.string.summary;
    }

    @Override
    protected int getTextResId() {
        return R.string.summary_text;
    }
}
