/*
 * Subclasses name a title and a text string resource. onCreate registers the screen with
 * AppManager, inflates the shared text layout, builds the header with that title and puts the text
 * into textContent. Back, by key or by header, finishes the screen through AppManager.
 */
package com.caltetix.activitys;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;

/**
 * A screen that shows one text under its title: the help, rule and agreement pages.
 */
public abstract class TextPageActivity extends BaseActivity {

    protected abstract int getTitleResId();

    protected abstract int getTextResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_text_page);
        // initHeadView must come after setContentView, since findHeadView looks up the header
        // views in the inflated layout.
        initHeadView();
        ((TextView) findViewById(R.id.textContent)).setText(getTextResId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle(getString(getTitleResId()));
        // Text pages show no right-hand icon.
        hideRightView();
    }

    @Override
    protected void doBackwardAction() {
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through doBackwardAction, so subclasses that cancel their requests
        // there also do so when the key is pressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
