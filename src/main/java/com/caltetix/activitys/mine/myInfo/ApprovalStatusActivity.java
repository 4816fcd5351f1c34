/*
 * Displays the time of a real-name review under the title "review status". The time arrives as the
 * intent extra "time" and is shown unformatted; back leaves through AppManager.
 */
package com.caltetix.activitys.mine.myInfo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBLog;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ApprovalStatusActivity extends BaseActivity {

    private static final String TAG = "ApprovalStatusActivity";

    @ViewById
    TextView realNameTimeContent;

    private String realNameTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        AppManager.getAppManager().addActivity(this);
        // Read before initView, which sets it as the text once the layout has bound
        // realNameTimeContent; a missing extra gives null.
        realNameTime = getIntent().getStringExtra("time");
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
        setContentView(R.layout.activity_approval_status);
        initHeadView();
        realNameTimeContent.setText(realNameTime);
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle("审核状态");
    }

    // 点击返回
    @Click(R.id.btn_back)
    void doBack() {
        doBackwardAction();
    }

    @Override
    protected void doBackwardAction() {
        // Finishing goes through AppManager, which onCreate registered this activity with.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes through doBackwardAction, then the event still reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            doBackwardAction();
        return super.onKeyDown(keyCode, event);
    }
}
