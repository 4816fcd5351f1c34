/*
 * Lets the user edit their nickname and send it to the server. The current nickname arrives
 * through the launching Intent and prefills the field. Saving normalises the input, checks it with
 * CheckUtil, then posts it, tagged with TAG. A successful reply shows a success toast and closes
 * the screen, and the profile screen fetches the new name again when it resumes. A failed check or
 * request only shows a message and keeps the screen open.
 */
package com.caltetix.activitys.mine.myInfo;

import android.os.Bundle;
import android.view.KeyEvent;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.CheckUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.marsbase.widgets.WithClearIconEditText;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 修改昵称
 */
@EActivity
public class NickNameActivity extends BaseActivity
{
    private static final String TAG = "NickNameActivity";
    private ProgressDialog progressDialog;
    @ViewById
    WithClearIconEditText nickNameEditText;
    /**
     * Extra key read in onCreate; MyInfoSettingActivity uses it when opening this screen.
     */
    public static final String INIT_PARAM_NICK_NAME = "nickName";
    /**
     * Holds the prefilled value, then the cleaned input from the latest save attempt; postNickName
     * sends this field.
     */
    private String nickName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
        AppManager.getAppManager().addActivity(this);
        progressDialog = getProgressDialog(this);
        nickName = getIntent().getStringExtra(INIT_PARAM_NICK_NAME);
        nickNameEditText.setEditText(nickName);
        ZFBLog.e(TAG, "onCreate===" + nickName);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    private void initView()
    {
        setContentView(R.layout.activity_nick_name);
        initHeadView();
    }

    @Override
    protected void initHeadView()
    {
        findHeadView();
        setCenterTitle("昵称");
        hideRightView();
        setRightTextColor(getResources().getColor(R.color.orange));
        setRightText(getString(R.string.save));
    }

    @Click(2131493606)
    void doBack()
    {
        doBackwardAction();
    }

    @Click(2131493608)
    void saveNickName()
    {
        // The input is normalised through StringUtil before the check, and that same normalised
        // value is what gets sent.
        nickName = StringUtil.getNoSpaceStringFrom(nickNameEditText.getText());
        try
        {
            // If checkNickName throws CheckException, postNickName never runs and the exception's
            // message is shown instead.
            CheckUtil.checkNickName(nickName);
            postNickName();
        } catch (CheckException e)
        {
            showBottomToast(e.getMsg());
        }
    }

    private void postNickName()
    {
        ZFBLog.e(TAG, "postNickName===" + nickName);
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>()
        {
            @Override
            public void onSucceed(String data)
            {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                showBottomToast(CheckResultEnum.NICK_NAME_MODIFY_SUCCESS.getMsg());
                // Finishes the screen after a success; by then this request is already complete,
                // so the tag cancel inside doBackwardAction has nothing pending from it.
                doBackwardAction();
            }
        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure()
        {
            @Override
            public void onFailure(int code)
            {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code)
            {
                // Failure codes are mapped through RequestResultEnum here, whereas the profile
                // screen uses CheckResultEnum.
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        int method = Request.Method.POST;
        String url = "https://saturn.rental.example/saturn/%s/nickname/modify";
        ZFBStringRequest request = new ZFBStringRequest(method, url, succeedListener, failureListener);
        // The new name travels as the single form parameter "nickname".
        HashMap<String, String> params = new HashMap<>();
        params.put("nickname", nickName);
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    @Override
    protected void doBackwardAction()
    {
        // Pending requests are cancelled before finishing, so a save still in flight delivers no
        // callback after the user leaves.
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The back key takes the same cancel-and-finish path; the event is still passed on to
            // the superclass.
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
