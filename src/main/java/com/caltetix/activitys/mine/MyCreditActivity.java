/*
 * Shows the available-credit string that MeActivity passes under INIT_PARAM_CREDIT, and links to
 * the credit-rule and credit-mall screens. Nothing is loaded from the network, so the value stays
 * fixed for the life of the screen.
 */
package com.caltetix.activitys.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MyCreditActivity extends BaseActivity {
    private String credit;
    @ViewById
    TextView creditContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Read before initView and shown only after it, because creditContent is injected when
        // setContentView runs; a missing extra gives null, which TextView displays as empty text.
        credit = getIntent().getStringExtra(MeActivity.INIT_PARAM_CREDIT);
        initView();
        creditContent.setText(credit);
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
        setContentView(R.layout.activity_my_credit);
        initHeadView();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle("我的积分");
        // The header's right text serves as the rules link; its clicks go to goToCreditRule
        // through the rightTextView id.
        setRightText("积分规则");
    }

    @Click(R.id.rightTextView)
    void goToCreditRule() {
        startActivity(CreditRuleActivity_.class, null);
    }

    @Click(R.id.btn_go_to_credit_mall)
    void goToCreditMall() {
        startActivity(CreditMallActivity_.class, null);
    }

    @Click(R.id.left_back_image_view)
    void goBackOnClick() {
        doBackwardAction();
    }

    @Override
    protected void doBackwardAction() {
        // Only finishes the screen; no requests are cancelled because this screen sends none.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }

}
