/*
 * Shows the signed-in user's account summary (name, available credit, level, cash-coupon count,
 * daily sign-in state and avatar) and sends taps to the related screens. Each onResume calls
 * loadingUserBrief, which queues a POST; its success listener parses the reply with
 * getUserBriefFromJson and hands the result to updateData, which fills the views. The userBrief
 * field is the state shared by these steps and by the credit and sign-in clicks. A successful
 * daily sign-in reloads the brief. Leaving through back finishes the screen and cancels the
 * requests queued under TAG.
 */
package com.caltetix.activitys.mine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.activitys.mine.myInfo.MyInfoSettingActivity_;
import com.caltetix.activitys.mine.setting.OnLineServiceActivity_;
import com.caltetix.activitys.mine.setting.SettingActivity_;
import com.caltetix.activitys.order.MyOrderActivity_;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.UserBrief;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.LevelEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.circleImage.CircularImage;
import com.caltetix.views.dialog.SignInDialog;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MeActivity extends BaseActivity {
    /**
     * Used both as the log tag and as the request-queue tag, so cancelPendingRequest(TAG) drops
     * only this screen's requests.
     */
    private static final String TAG = "MeActivity";
    /**
     * Injected views are null until setContentView runs in initView, so nothing may touch them
     * before onCreate has called it.
     */
    @ViewById
    CircularImage headImage;
    @ViewById
    TextView loginAccountContent, availableCreditContent, levelContent, cashCouponCountContent, signInContent;
    @ViewById
    ImageView levelIcon, signIcon;

    private Context context;
    /**
     * Starts as an empty brief rather than null, so a credit or sign-in tap before the first reply
     * reads default values instead of failing.
     */
    private UserBrief userBrief = new UserBrief();
    private ImageLoader.ImageListener imageListener;
    /**
     * Null means the layout's not-signed text and icon have not been captured yet.
     */
    private CharSequence unsignedText;
    private Drawable unsignedIcon;
    private ProgressDialog progressDialog;
    /**
     * Extra key under which clickCreditButton passes the credit string, read back by
     * MyCreditActivity.
     */
    public static final String INIT_PARAM_CREDIT = "credit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with AppManager so doBackwardAction can later finish it through the same
        // manager.
        AppManager.getAppManager().addActivity(this);
        initView();
        context = this;
        // Created here because onResume, which always runs after onCreate, shows this dialog
        // before every request.
        progressDialog = getProgressDialog(this);
    }

    private void initView() {
        setContentView(R.layout.activity_me);
        initHeadView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloading on every resume keeps the summary current after returning from any screen
        // opened from here, such as the profile settings.
        loadingUserBrief();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The layout's own sign-in text and icon stand for "not signed". They are kept on the first
     * update and restored whenever the brief is not signed.
     */
    private void updateData(UserBrief userBrief) {
        loginAccountContent.setText(userBrief.getName());
        availableCreditContent.setText(userBrief.formatedAvailableCredit());
        levelContent.setText(userBrief.getLevelDesc());
        // LevelEnum turns the numeric level into a drawable resource for the badge.
        levelIcon.setImageResource(LevelEnum.getResIdFrom(userBrief.getLevel()));
        cashCouponCountContent.setText(userBrief.getCashCouponCountContent());
        if (unsignedText == null) {
            unsignedText = signInContent.getText();
            unsignedIcon = signIcon.getDrawable();
        }
        if (userBrief.isDailySign()) {
            signInContent.setText("已签到");
            signIcon.setImageResource(R.mipmap.icon_sign_in);
        } else {
            signInContent.setText(unsignedText);
            signIcon.setImageDrawable(unsignedIcon);
        }
        // The default head image is both the placeholder while loading and the image shown when
        // the load fails.
        imageListener = ImageLoader.getImageListener(headImage, R.mipmap.icon_default_head, R.mipmap.icon_default_head);
        // The avatar is fetched asynchronously through the application-wide image loader, and the
        // listener sets it on headImage when it arrives.
        ZFBApplication.getInstance().getImageLoader().get(userBrief.getPhotoStr(), imageListener);
    }

    private void loadingUserBrief() {
        ZFBLog.e(TAG, "loadingUserBrief");
        // Both listeners cancel this dialog, so it closes whether the request succeeds or fails.
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {

            @Override
            public void onSucceed(String obj) {
                progressDialog.cancel();
                ZFBLog.e(TAG, obj);
                // The field and the views are only replaced when the parser returns a brief, so the
                // credit and sign-in clicks always have one to read.
                UserBrief brief = getUserBriefFromJson(obj);
                if (brief != null) {
                    userBrief = brief;
                    updateData(userBrief);
                }
            }

        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {

            @Override
            public void onFailure(int errorCode) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + errorCode + "ERROR_MSG:" + errorCodeMapping(errorCode));
                // Failures leave userBrief and the views as they were and only show the mapped
                // message.
                showBottomToast(errorCodeMapping(errorCode));
            }

            @Override
            public String errorCodeMapping(int errorCode) {
                return RequestResultEnum.getMsgFromCode(errorCode);
            }
        };
        // The request carries no parameters and is tagged with TAG so that doBackwardAction can
        // cancel it if the user leaves first.
        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST,
                "http://api.rentals.example/service/%s/userBrief", succeedListener, failureListener);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    public UserBrief getUserBriefFromJson(String json) {
        // The userBrief value is read as a raw string and parsed in a second step; a blank value
        // shows the data-error toast and returns null, which onSucceed ignores.
        String userBriefString = JSONObject.parseObject(json).getJSONObject("data").getString("userBrief");
        UserBrief userBrief = null;
        if (StringUtil.isNullOrWhiteSpace(userBriefString)) {
            showBottomToast(CheckResultEnum.ERROR_DATA.getMsg());
            return userBrief;
        } else {
            // The anonymous TypeReference subclass keeps the generic target type at runtime so
            // fastjson can build a UserBrief.
            userBrief = JSONObject.parseObject(userBriefString, new TypeReference<UserBrief>() {
            }.getType());
        }
        return userBrief;
    }

    @Click(R.id.order_pick)
    void orderPick() {
        startActivity(MyOrderActivity_.class, null);
    }

    @Click(R.id.btn_level)
    void clickLevelButton() {
        startActivity(LevelActivity_.class, null);
    }

    @Click(R.id.credit_mall_pick)
    void creditMallPick() {
        startActivity(CreditMallActivity_.class, null);
    }

    @Click(R.id.my_info_pick)
    void myInfoPick() {
        startActivity(MyInfoSettingActivity_.class, null);
    }

    @Click(R.id.invite_friends_pick)
    void inviteFriendsPick() {
        startActivity(GiftBagActivity_.class, null);
    }

    @Click(R.id.preferential_pick)
    void preferentialPick() {
        startActivity(PreferentialActivity_.class, null);
    }

    @Click(R.id.customer_service_pick)
    void customServicePick() {
        startActivity(OnLineServiceActivity_.class, null);
    }

    @Click(R.id.btn_credit)
    void clickCreditButton() {
        Bundle bundle = new Bundle();
        // Passes the credit string of the last loaded brief, or the empty default brief's value if
        // no load has succeeded yet.
        bundle.putString(INIT_PARAM_CREDIT, userBrief.getAvailableCreditStr());
        startActivity(MyCreditActivity_.class, bundle);
    }

    @Click(R.id.lease_pick)
    void leasePick() {
        startActivity(MyContractActivity_.class, null);
    }

    @Click(R.id.btn_sign_in)
    void signIn() {
        // Decides from the cached brief, so a second tap after a confirmed sign-in shows a toast
        // instead of sending another request.
        if (userBrief.isDailySign()) {
            showBottomToast("今天已经签到过了哦");
        } else {
            doDailySign();
        }
    }

    private void doDailySign() {
        ZFBLog.e(TAG, "doDailySign");
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {

            @Override
            public void onSucceed(String obj) {
                progressDialog.cancel();
                ZFBLog.e(TAG, obj);
                // Reads data.dailySignState from the reply and unboxes it, so the branch depends
                // only on that flag.
                boolean result = (Boolean) JSONObject.parseObject(obj).getJSONObject("data").get("dailySignState");
                if (result) {
                    new SignInDialog(context, 5);
                    // Reloading the brief makes updateData switch the sign-in text and icon to the
                    // signed state.
                    loadingUserBrief();
                } else {
                    showBottomToast("签到失败，请稍后重试");
                }

            }

        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {

            @Override
            public void onFailure(int errorCode) {
                progressDialog.cancel();
                ZFBLog.e(TAG, "ERROR_CODE:" + errorCode + "ERROR_MSG:" + errorCodeMapping(errorCode));
                showBottomToast(errorCodeMapping(errorCode));
            }

            @Override
            public String errorCodeMapping(int errorCode) {
                return RequestResultEnum.getMsgFromCode(errorCode);
            }
        };
        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST,
                "http://api.rentals.example/service/%s/daily-sign", succeedListener, failureListener);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    @Click(R.id.left_back_image_view)
    void goToBack() {
        doBackwardAction();
    }

    @Click(R.id.rightImageView)
    void goToSetting() {
        startActivity(SettingActivity_.class, null);
    }

    @Click(R.id.about_us_pick)
    void aboutUsPick() {
        startActivity(AboutUsActivity_.class, null);
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        // Puts a back icon on the left and a settings icon on the right; their clicks land in
        // goToBack and goToSetting.
        setLeftImageResource(R.mipmap.icon_back_white);
        setRightImageResource(R.mipmap.icon_setting);
        setCenterTitle(getString(R.string.me));
    }

    @Override
    protected void doBackwardAction() {
        // The home data is refreshed before this screen is finished, and pending requests are
        // cancelled only after finishing.
        RefreshHomeData();
        AppManager.getAppManager().finishActivity(this);
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key runs the same cleanup as the back image and is still passed on to the
            // default handling afterwards.
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
