/*
 * Shows a verified user's real name and card number, both passed in as intent extras and formatted
 * through StringUtil before display; back leaves through AppManager.
 */
package com.caltetix.activitys.mine.myInfo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.marsbase.utils.StringUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AccountStateActivity extends BaseActivity {

    @ViewById
    TextView realNameContent,cardNumContent;

    /**
     * onCreate overwrites these empty-string defaults with getStringExtra, which returns null when
     * an extra is absent.
     */
    private String realName = "",cardNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // The extras are read before initView because initView writes them into the text views
        // right after setContentView binds those views.
        realName = getIntent().getStringExtra("realName");
        cardNum = getIntent().getStringExtra("cardNum");
        initView();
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

    private void initView() {
        setContentView(R.layout.activity_qualifications);
        initHeadView();
        realNameContent.setText(StringUtil.formalName(realName));
        cardNumContent.setText(StringUtil.getIdNoString(cardNum));
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle(getString(R.string.account_state_verified));
    }

    @Click(R.id.btn_back)
    void doBack() {
        doBackwardAction();
    }

    @Override
    protected void doBackwardAction() {
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes through AppManager, and the event is still passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            doBackwardAction();
        return super.onKeyDown(keyCode, event);
    }
}
