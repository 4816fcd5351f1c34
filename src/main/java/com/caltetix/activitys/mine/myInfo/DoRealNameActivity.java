/*
 * Collects a real name, an ID number and photos of both sides of an ID card, then posts them as a
 * real-name audit request. On a repeat attempt (isFirstRealName false), the name and number are
 * prefilled from intent extras and checkNoPass is shown. Tapping either photo area records its
 * category in imgCode and opens UploadPictureActivity_. The returned image is compressed and
 * uploaded by ImageUploadTask, and handler marks the matching side uploaded and shows the stored
 * image. imgCode is read only when that upload message arrives. Submitting validates the text
 * fields first, then the two photo flags, and only then sends the request. Every exit goes through
 * doBackwardAction, which cancels requests tagged with TAG.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.activitys.UploadPictureActivity_;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.UserImage;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.CheckUtil;
import com.caltetix.marsbase.utils.ImageUploadTask;
import com.caltetix.marsbase.utils.ImageUtil;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.dialog.TwoLineConfrmDialog;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class DoRealNameActivity extends BaseActivity {
    /**
     * Also used as the request-queue tag, so doBackwardAction can cancel the audit request.
     */
    private static final String TAG = "DoRealNameActivity";
    private boolean isFirstRealName;
    /**
     * A single request code covers both ID-card sides; imgCode records which side was tapped.
     */
    private static final int REQUEST_CODE_TAKE_REAL_NAME_IMG = 1;
    @ViewById
    EditText realNameEditText, credentialNoEditText;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Both start empty and are overwritten on submit. On a repeat attempt they are also set from
     * the intent extras in onCreate.
     */
    private String realName = "", credentialNo = "";//真实姓名,身份证号码
    private TwoLineConfrmDialog.OnConfirmButtonListener confirmButtonListener = new TwoLineConfrmDialog.OnConfirmButtonListener() {
        @Override
        public void onConfirm() {
            doBackwardAction();
        }
    };
    private boolean hasPositiveImg = false;
    private boolean hasNegativeImg = false;
    /**
     * Category code of the side tapped last. It is read when the upload result arrives to decide
     * which side to mark.
     */
    private int imgCode;
    @ViewById
    LinearLayout takePositivePicture, takeNegativePicture,  checkNoPass;
    @ViewById
    ImageView positiveIcon, negativeIcon;
    @ViewById
    TextView pointsMsg;
    private ImageLoader.ImageListener imageListener;
    /**
     * Intent extra key. A false value switches the screen into prefilled repeat mode.
     */
    public static final String IS_FIRST_REAL_NAME = "isFirstRealName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        AppManager.getAppManager().addActivity(this);
        progressDialog = getProgressDialog(this);
        context = this;
        // Defaults to true when the extra is missing, giving an empty form.
        isFirstRealName = getIntent().getBooleanExtra(IS_FIRST_REAL_NAME, true);
        // initView sets the content view, after which the generated subclass binds the @ViewById
        // fields. The prefill below needs those fields, so it must come after this call.
        initView();
        if (!isFirstRealName) {
            realName = getIntent().getStringExtra("realName");
            // The extra keys "realName" and "cardNum" must match what the opening screen supplies.
            credentialNo = getIntent().getStringExtra("cardNum");
            checkNoPass.setVisibility(View.VISIBLE);
            realNameEditText.setText(realName);
            credentialNoEditText.setText(credentialNo);
        }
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

    /**
     * 初始化界面
     */
    private void initView() {
        setContentView(R.layout.activity_do_real_name);
        initHeadView();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle(getString(R.string.real_name_verified));
    }


    /**
     * 提交资质证明点击事件.
     */
    @Click(R.id.btn)
    void clickPostCertificateButton() {
        // Both values are read through StringUtil.getNoSpaceTextFrom before validation, and the
        // same values are later sent.
        realName = StringUtil.getNoSpaceTextFrom(realNameEditText);
        credentialNo = StringUtil.getNoSpaceTextFrom(credentialNoEditText);
        try {
            // CheckUtil.checkRealName throws CheckException when the values fail validation. Its
            // message is toasted, and the photo check is skipped.
            CheckUtil.checkRealName(realName, credentialNo);
            if (checkPhoto())
                postCertificate(realName, credentialNo);
        } catch (CheckException e) {
            showBottomToast(e.getMsg());
        }

    }

    /**
     * The front side is checked first. If both sides are missing, only the front message is
     * toasted, and pointsMsg turns orange in either failing case.
     */
    private boolean checkPhoto() {
        boolean result = false;
        if (!hasPositiveImg) {
            showBottomToast(CheckResultEnum.POSITIVE_ID_CARD_PHOTO_ERROR_EMPTY.getMsg());
            pointsMsg.setTextColor(getResources().getColor(R.color.orange));
        } else if (!hasNegativeImg) {
            showBottomToast(CheckResultEnum.NEGATIVE_ID_CARD_PHOTO_ERROR_EMPTY.getMsg());
            pointsMsg.setTextColor(getResources().getColor(R.color.orange));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 提交资质证明.
     *
     * @param realName
     * @param credentialNo
     */
    private void postCertificate(String realName, String credentialNo) {
        ZFBLog.e(TAG, "postCertificate===realName:" + realName + "==cardNum :" + credentialNo);
        // The dialog stays up until one of the two listeners cancels it.
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String s) {
                progressDialog.cancel();
                ZFBLog.e(TAG, s);
                // Confirming this dialog runs confirmButtonListener, which closes the screen.
                TwoLineConfrmDialog.createDialog(context, getString(R.string.finish),
                        getString(R.string.alert_post_success), "预计一个工作日内完成审核", confirmButtonListener);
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
                // Turns the server error code into the message used for both the log and the
                // toast.
                return CheckResultEnum.getMsgFromCode(errorCode);
            }
        };
        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST, "https://saturn.service.example/saturn/%s/realname/audit",
                succeedListener, failureListener);
        // The request sends the two form fields as "name" and "credentialNo".
        HashMap<String, String> paramsData = new HashMap<String, String>();
        paramsData.put("name", realName);
        paramsData.put("credentialNo", credentialNo);
        request.setParamsData(paramsData);
        // Queuing the request under TAG lets doBackwardAction cancel it.
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }
    /**
     * 身份证正面上传方法.
     */
    @Click(R.id.positive_picture_layout)
    void positivePicturePick() {
        // The front side uses SelfCredentialNo1, the only code isPositiveImg accepts.
        imgCode = ImgCategoryEnum.SelfCredentialNo1.getCode();
        // No extras are passed to the picker here.
        startActivityForResult(UploadPictureActivity_.class, null, REQUEST_CODE_TAKE_REAL_NAME_IMG);

    }

    /**
     * 身份证反面上传方法.
     */
    @Click(R.id.negative_picture_layout)
    void negativePicturePick() {
        // The back side uses SelfCredentialNo2. Any code other than SelfCredentialNo1 lands in the
        // back slot.
        imgCode = ImgCategoryEnum.SelfCredentialNo2.getCode();
        startActivityForResult(UploadPictureActivity_.class, null, REQUEST_CODE_TAKE_REAL_NAME_IMG);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is ignored. On RESULT_OK the data is expected to carry an "imgPath"
        // extra. The superclass is called after this handling.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_REAL_NAME_IMG:
                    String imgUrl = (String) data.getExtras().get("imgPath");
                    postImage(imgUrl, imgCode);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 图片资源上传Task.
     *
     * @param imgUrl
     */
    private void postImage(final String imgUrl, final int imgCode) {
        // The parameter imgCode hides the field, but the caller passes the field value. If
        // compression fails, a toast is shown and neither flag changes.
        String compressedPath = ImageUtil.compressedImage(imgUrl);
        if (compressedPath == null) {
            showBottomToast(CheckResultEnum.UPDATE_IMAGE_FAILED.getMsg());
            return;
        }
        // The arguments are the upload URL template, the compressed file path, the current user id
        // and the category code as a string. The result arrives at handler.
        new ImageUploadTask(this, handler)
                .execute("https://wechat.service.example/luna/%s/uploadImage", compressedPath, SharedPreferencesUtil.getCurrentUserIdStr(), String.valueOf(imgCode));
    }

    /**
     * This Handler is created with the activity, so its view updates run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //图片已上传到服务器上了.
                case ImageUploadTask.MSG_CODE_IMAGE_UPLOAD:
                    // msg.obj carries the UserImage returned by the upload.
                    UserImage userImage = (UserImage) msg.obj;
                    // The side is chosen from imgCode as it stands when the message is handled.
                    if (isPositiveImg()) {
                        hasPositiveImg = true;
                        takePositivePicture.setVisibility(View.GONE);
                        positiveIcon.setVisibility(View.VISIBLE);
                        // The loading icon serves as both the placeholder and the error image.
                        imageListener = ImageLoader.getImageListener(positiveIcon,
                                R.mipmap.icon_img_loading, R.mipmap.icon_img_loading);
                    } else {
                        hasNegativeImg = true;
                        takeNegativePicture.setVisibility(View.GONE);
                        negativeIcon.setVisibility(View.VISIBLE);
                        imageListener = ImageLoader.getImageListener(negativeIcon,
                                R.mipmap.icon_img_loading, R.mipmap.icon_img_loading);
                    }
                    // Loads the uploaded image URL into the icon of the side chosen above.
                    ZFBApplication.getInstance().getImageLoader().get(userImage.getImgUrl(), imageListener);
                    break;
            }
        }
    };

    private boolean isPositiveImg() {
        return (imgCode == ImgCategoryEnum.SelfCredentialNo1.getCode());
    }

    //带后退的"返回键"
    @Click(R.id.back_button)
    void doBack() {
        doBackwardAction();
    }

    /**
     * 返回上一个页面的方法.
     */
    @Override
    protected void doBackwardAction() {
        //取消所有关于实名认证的网络请求
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        // Requests under TAG are cancelled just before this. The activity is then finished through
        // AppManager, which it registered with in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    //复写物理按键中的"返回键"
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same exit path as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            doBackwardAction();
        // The event is still passed to the superclass after the exit path has run.
        return super.onKeyDown(keyCode, event);
    }
}
