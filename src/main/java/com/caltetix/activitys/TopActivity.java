package com.caltetix.activitys;

import android.os.Bundle;

import com.caltetix.mars.R;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;

import org.androidannotations.annotations.EActivity;

/**
 * The daily page the home screen opens on the first entry of each day; it records the day.
 */
@EActivity
public class TopActivity extends TextPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferencesUtil.firstEnterTopActivity();
    }

    @Override
    protected int getTitleResId() {
        return R.string.top;
    }

    @Override
    protected int getTextResId() {
        return R.string.top_text;
    }
}
