/*
 * Shows the signed-in user's profile and sends each profile row to the screen that edits or
 * reviews it. Each onResume posts a userDetail request through the shared request queue, tagged
 * with TAG. A reply that parses replaces the userDetail field and fills the views; a failed
 * request shows a mapped error message. A new head image goes through the upload screen, a
 * compression step and an ImageUploadTask, whose result arrives on the handler. The isPostHeadImg
 * flag is shared by that upload path and loadingUserDetail, so no profile reload starts while an
 * upload is pending, and leaving the screen cancels any request still queued under the tag.
 */
package com.caltetix.activitys.mine.myInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.activitys.UploadPictureActivity_;
import com.caltetix.activitys.mine.LevelActivity_;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.UserDetail;
import com.caltetix.marsbase.entitys.UserImage;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.marsbase.enums.LevelEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.ImageUploadTask;
import com.caltetix.marsbase.utils.ImageUtil;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.circleImage.CircularImage;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 个人信息管理
 */
@EActivity
public class MyInfoSettingActivity extends BaseActivity
{
    /**
     * Used both for log lines and as the request-queue tag, so doBackwardAction cancels the
     * requests this screen queued.
     */
    private static final String TAG = "MyInfoSettingActivity";
    /**
     * Bundle keys shared with the child screens. RealNameActivity and PhoneActivity read the name,
     * card number and mobile through these constants. The time key carries the submission time for
     * ApprovalStatusActivity_, and the email key carries the email for EmailActivity_.
     */
    public static final String INIT_PARAM_REAL_NAME = "realName";
    public static final String INIT_PARAM_CARD_NUM = "cardNum";
    public static final String INIT_PARAM_TIME = "time";
    public static final String INIT_PARAM_EMAIL = "email";
    public static final String INIT_PARAM_MOBILE = "mobile";
    @ViewById
    TextView emailContent;
    @ViewById
    TextView accountNameContent;
    @ViewById
    TextView registerTimeContent;
    @ViewById
    TextView bindingPhoneContent;
    @ViewById
    CircularImage headImageIcon;
    @ViewById
    TextView nickNameContent;
    /**
     * Made visible by updateUi only when the user has a bound email; otherwise their visibility
     * comes from the layout.
     */
    @ViewById
    RelativeLayout emailPicker;
    @ViewById
    View line1;
    @ViewById
    TextView realNameStateContent;
    @ViewById
    TextView accountStateContent;
    /**
     * Hidden by updateUi when the account state was never audited.
     */
    @ViewById
    LinearLayout accountStateArea;
    @ViewById
    TextView levelContent;

    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Starts as an empty UserDetail so the click handlers have an object to read before the first
     * reply. It is reassigned from each reply and changed in place after a head image upload.
     */
    private UserDetail userDetail;
    /**
     * Matched in onActivityResult to recognise the return from the upload screen.
     */
    private static final int REQUEST_CODE_UPLOAD_HEAD_IMG = 12;
    /**
     * Holds the listener from the latest setHeadImageIcon call; each call replaces it.
     */
    private ImageLoader.ImageListener imageListener;
    /**
     * True while a head image upload is in flight. Android calls onActivityResult before onResume,
     * so when the user returns from the upload screen the flag is already set and that resume
     * skips the profile reload.
     */
    private boolean isPostHeadImg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        // Must run before anything touches the injected views.
        initView();
        AppManager.getAppManager().addActivity(this);
        progressDialog = getProgressDialog(this);
        context = this;
        userDetail = new UserDetail();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    private void initView()
    {
        setContentView(R.layout.activity_my_info_setting);
        initHeadView();
    }

    @Override
    protected void initHeadView()
    {
        findHeadView();
        setCenterTitle(getString(R.string.my_info_setting));
        hideRightView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads on every resume, so values changed from the child screens are fetched again when
        // the user returns.
        loadingUserDetail();
    }

    private void loadingUserDetail()
    {
        // Skipped while an upload is pending (see isPostHeadImg).
        if (!isPostHeadImg)
        {
            ZFBLog.e(TAG, "loadingUserDetail");
            progressDialog.show();
            ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>()
            {
                @Override
                public void onSucceed(String data)
                {
                    // The dialog is cancelled before parsing, so it closes whether or not the
                    // reply parses.
                    progressDialog.cancel();
                    ZFBLog.e(TAG, data);
                    // A null result is treated as a failed load: only a toast is shown, and the
                    // field stays null until the next load.
                    userDetail = UserDetail.getUserDetailFromJson(data, context);
                    if (userDetail == null)
                    {
                        showBottomToast("\u4e2a\u4eba\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                    } else
                    {
                        updateUi(userDetail);
                        // The userDetail JSON is cached under "login_wap" only when it parsed.
                        SharedPreferencesUtil.savePrefByJsonString(context,
                                "login_wap", JSONObject.parseObject(data).getJSONObject("data").getString("userDetail"));
                    }
                }
            };
            ZFBRequestFailure failureListener = new ZFBRequestFailure()
            {
                @Override
                public void onFailure(int code)
                {
                    progressDialog.cancel();
                    // Failure codes are translated through CheckResultEnum for both the log line
                    // and the toast.
                    ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                    showBottomToast(errorCodeMapping(code));
                }

                @Override
                public String errorCodeMapping(int code)
                {
                    return CheckResultEnum.getMsgFromCode(code);
                }
            };
            // Posted with no body parameters; the TAG tag lets doBackwardAction cancel it.
            int method = Request.Method.POST;
            String url = "https://saturn.rental.example/saturn/%s/userDetail";
            ZFBStringRequest request = new ZFBStringRequest(method, url, succeedListener, failureListener);
            ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
        }

    }

    /**
     * Fills every profile row from one UserDetail. The level code goes through LevelEnum to get
     * its text. Verified real-name and account states are drawn in gray, and an account state that
     * was never audited hides the whole account row.
     */
    private void updateUi(UserDetail userDetail)
    {
        if (userDetail.isBindingEmail())
        {
            emailPicker.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
        }
        emailContent.setText(userDetail.getEmailStateDesc());
        accountNameContent.setText(userDetail.getLoginCode());
        registerTimeContent.setText(userDetail.getRegisterTime());
        bindingPhoneContent.setText(userDetail.getMobileStateDesc());
        nickNameContent.setText(userDetail.getNickName());
        levelContent.setText(LevelEnum.getDescFrom(userDetail.getLevel()));
        setHeadImageIcon(userDetail.getPhotoStr());
        realNameStateContent.setText(userDetail.getRealNameStateDesc());
        if (userDetail.isSuccessRealName())
        {
            realNameStateContent.setTextColor(getResources().getColor(R.color.text_gray));
        }
        accountStateContent.setText(userDetail.getAccountStateDesc());
        // The not-audited case is checked first, so the gray colour applies only to a row that
        // stays visible.
        if (userDetail.isAccountStateNotAudited())
        {
            accountStateArea.setVisibility(View.GONE);
        } else if (userDetail.isSuccessAccountState())
        {
            accountStateContent.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }

    /**
     * Loads url through the app's shared ImageLoader into headImageIcon. The default head icon
     * serves as both the placeholder and the error image.
     */
    private void setHeadImageIcon(String url)
    {
        imageListener = ImageLoader.getImageListener(headImageIcon, R.mipmap.icon_default_head,  R.mipmap.icon_default_head);
        ZFBApplication.getInstance().getImageLoader().get(url, imageListener);
    }

    @Click(2131493224)
    void changeHeadImg()
    {
        // The result comes back through onActivityResult with REQUEST_CODE_UPLOAD_HEAD_IMG.
        startActivityForResult(UploadPictureActivity_.class, null, REQUEST_CODE_UPLOAD_HEAD_IMG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored; only RESULT_OK with the upload request code leads to
        // postHeadImage.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_CODE_UPLOAD_HEAD_IMG:
                    // The picked file path arrives in the "imgPath" extra.
                    String imgPath = (String) data.getExtras().get("imgPath");
                    postHeadImage(imgPath);
                    break;
            }
        }
    }

    private void postHeadImage(String imgPath)
    {
        // A null path means compression failed: only a toast is shown, and isPostHeadImg is left
        // unchanged.
        String compressedImagePath = ImageUtil.compressedImage(imgPath);
        if (compressedImagePath == null)
        {
            showBottomToast(CheckResultEnum.UPDATE_IMAGE_FAILED.getMsg());
        } else
        {
            // The flag is flipped, not set, so it must be false here and the handler must flip it
            // back exactly once per upload.
            isPostHeadImg = !isPostHeadImg;
            // Arguments are positional: the upload URL, the compressed file path, the current user
            // id and the PersonalPhoto category code as text.
            new ImageUploadTask(this, handler)
                    .execute(new String[]{"https://wechat.rental.example/luna/%s/uploadImage", compressedImagePath
                            , SharedPreferencesUtil.getCurrentUserIdStr(), String.valueOf(ImgCategoryEnum.PersonalPhoto.getCode())});
        }
    }

    /**
     * The no-argument Handler binds to the thread that creates the activity (the UI thread), so
     * upload results are handled there.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // head image upload succeeded
                case ImageUploadTask.MSG_CODE_IMAGE_UPLOAD:
                    isPostHeadImg = !isPostHeadImg;
                    // On success msg.obj carries a UserImage. Its URL is written into userDetail
                    // and shown at once, without a reload.
                    UserImage userImage = (UserImage) msg.obj;
                    userDetail.setPhoto(userImage.getImgUrl());
                    setHeadImageIcon(userDetail.getPhoto());
                    break;
                // head image upload failed
                case ImageUploadTask.MSG_CODE_IMAGE_UPLOAD_FAILD:
                    // A failure only clears the flag; the old head image stays.
                    isPostHeadImg = !isPostHeadImg;
                    break;
            }
        }
    };

    @Click(2131493230)
    void nickNamePick()
    {
        Bundle bundle = new Bundle();
        // The current nickname is passed so the edit screen opens prefilled.
        bundle.putString(NickNameActivity.INIT_PARAM_NICK_NAME, userDetail.getNickName());
        startActivity(NickNameActivity_.class, bundle);
    }

    @Click(2131493226)
    void emailPick()
    {
        Bundle bundle = new Bundle();
        bundle.putString(INIT_PARAM_EMAIL, userDetail.getEmail());
        startActivity(EmailActivity_.class, bundle);
    }

    @Click(2131493241)
    void bindingPhonePick()
    {
        // Users with no bound mobile go to the binding screen. Users with one go to PhoneActivity,
        // with the number under INIT_PARAM_MOBILE.
        if (userDetail.isUnBindMobile())
        {
            startActivity(BindPhoneActivity_.class, null);
        } else
        {
            Bundle bundle = new Bundle();
            bundle.putString(INIT_PARAM_MOBILE, userDetail.getMobile());
            startActivity(PhoneActivity_.class, bundle);
        }
    }

    @Click(2131493236)
    void realNamePick()
    {
        // Four branches by real-name state. Verified opens the read-only RealNameActivity with
        // name and card number. Checking opens the approval-status screen with the submission
        // time. Failed reopens the form with the previous data and isFirstRealName false. Any
        // other state opens an empty form.
        if (userDetail.isSuccessRealName())
        {
            startActivity(RealNameActivity_.class, getVerificationBundle());
        } else if (userDetail.isRealNameChecking())
        {
            Bundle bundle = new Bundle();
            bundle.putString(INIT_PARAM_TIME, userDetail.getRealNameTime());
            startActivity(ApprovalStatusActivity_.class, bundle);
        } else if (userDetail.isFailedRealName())
        {
            Bundle bundle = getVerificationBundle();
            bundle.putBoolean("isFirstRealName", false);
            startActivity(DoRealNameActivity_.class, bundle);
        } else
        {
            startActivity(DoRealNameActivity_.class, null);
        }
    }

    @Click(2131493239)
    void accountStatePick()
    {
        // Follows the same pattern for the account state, except that the failed branch passes
        // only noPass true and no previous data.
        if (userDetail.isSuccessAccountState())
        {
            startActivity(AccountStateActivity_.class, getVerificationBundle());
        } else if (userDetail.isAccountStateChecking())
        {
            Bundle bundle = new Bundle();
            bundle.putString(INIT_PARAM_TIME, userDetail.getAccountStateTime());
            startActivity(ApprovalStatusActivity_.class, bundle);
        } else if (userDetail.isFailedAccountState())
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("noPass", true);
            startActivity(DoAccountStateActivity_.class, bundle);
        } else
        {
            startActivity(DoAccountStateActivity_.class, null);
        }
    }

    /**
     * Builds the name and card-number bundle that RealNameActivity reads. Used by the verified and
     * failed real-name branches and by the verified account branch.
     */
    private Bundle getVerificationBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putString(INIT_PARAM_REAL_NAME, userDetail.getName());
        bundle.putString(INIT_PARAM_CARD_NUM, userDetail.getCredentialNo());
        return bundle;
    }

    @Click(2131493243)
    void levelPick()
    {
        startActivity(LevelActivity_.class, null);
    }

    @Click(2131493606)
    void goBackOnClick()
    {
        doBackwardAction();
    }

    @Override
    protected void doBackwardAction()
    {
        // Finishes through AppManager, where onCreate registered this activity, then cancels
        // requests queued under TAG.
        AppManager.getAppManager().finishActivity(this);
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key runs the same finish-and-cancel path as the title-bar back button; the
        // event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
