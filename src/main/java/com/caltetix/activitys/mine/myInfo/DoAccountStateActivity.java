/*
 * Lets the user supply two account-credential photos (an upper photo and a handheld ID photo),
 * upload each one, then submit an account audit request. Tapping a photo area sets photoType and
 * opens UploadPictureActivity_ for a result. onActivityResult compresses the returned image and
 * starts an ImageUploadTask. When that task reports back through handler, the matching slot is
 * marked uploaded and the server's image URL is loaded into its icon. photoType is shared between
 * these steps and is read only when the upload message arrives, so it must still hold the category
 * of the photo being uploaded. The submit button posts only after both flags are set, and a
 * success dialog, the back button and the hardware back key all leave through doBackwardAction.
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
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.ImageUploadTask;
import com.caltetix.marsbase.utils.ImageUtil;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.dialog.TwoLineConfrmDialog;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class DoAccountStateActivity extends BaseActivity {

    /**
     * Also used as the request-queue tag, so doBackwardAction can cancel the audit request queued
     * under it.
     */
    private static final String TAG = "DoAccountStateActivity";
    private ProgressDialog progressDialog;
    private Context context;
    @ViewById
    LinearLayout takeUpperPhoto;
    /**
     * One request code serves both photo slots; photoType, not the code, tells them apart.
     */
    private static final int REQUEST_CODE_TAKE_ACCOUNT_STATE_PHOTO = 23;
    @ViewById
    TextView pointsMsg;
    @ViewById
    LinearLayout takeHandheldIDPhoto,checkNoPass;
    @ViewById
    ImageView handheldIDIcon, upperIcon;
    private ImageLoader.ImageListener imageListener;
    /**
     * Category code of the slot tapped last. It is set by the click handlers and read when the
     * picker is opened, when its result returns, and when the upload message arrives.
     */
    private int photoType;
    /**
     * Intent extra key. When true, the checkNoPass layout is shown in initView.
     */
    public static final String INIT_PARAM_NO_PASS = "noPass";
    private boolean noPass;
    //upper照片是否已上传
    private boolean hasUpperPhoto = false;
    //手持身份证照片是否已上传
    private boolean hasHandheldIdPhoto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        AppManager.getAppManager().addActivity(this);
        // Defaults to false when the extra is absent, leaving checkNoPass hidden.
        noPass = getIntent().getBooleanExtra(INIT_PARAM_NO_PASS, false);
        progressDialog = getProgressDialog(this);
        context = this;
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

    /**
     * 初始化界面
     */
    private void initView() {
        setContentView(R.layout.activity_do_account_state);
        initHeadView();
        // This runs after setContentView, once the view fields are bound, so checkNoPass can be
        // touched here.
        if(noPass)
            checkNoPass.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle(getString(R.string.account_state_verified));
    }



    /**
     * 手持身份证上传方法.
     */
    @Click(R.id.handheld_id_layout)
    void handheldIDPhotoPick() {
        // The handheld photo uses category AccountCredentialNo1. Any code other than
        // AccountCredentialNo2 is treated as handheld by isUpperPhoto.
        photoType = ImgCategoryEnum.AccountCredentialNo1.getCode();
        uploadPicture();
    }

    /**
     * upper照片上传方法.
     */
    @Click(R.id.upper_layout)
    void upperPhotoPick() {
        // The upper photo uses AccountCredentialNo2, the only code isUpperPhoto accepts.
        photoType = ImgCategoryEnum.AccountCredentialNo2.getCode();
        uploadPicture();
    }

    /**
     * 上传图片.
     */
    private void uploadPicture() {
        //打开上传图片界面.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isQualifications", true);
        // The picker receives the category code together with the "isQualifications" flag.
        bundle.putInt(UploadPictureActivity_.INIT_PARAM_PHOTO_TYPE, photoType);
        startActivityForResult(UploadPictureActivity_.class, bundle, REQUEST_CODE_TAKE_ACCOUNT_STATE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored. On RESULT_OK the data is expected to carry an "imgPath"
        // extra.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_ACCOUNT_STATE_PHOTO:
                    String imgPath = (String) data.getExtras().get("imgPath");
                    // The current photoType is passed, so the upload is tagged with whichever slot
                    // was tapped last.
                    postImage(imgPath, photoType);
                    break;
            }
        }
    }

    /**
     * 图片资源上传Task.
     *
     * @param imgUrl
     */
    private void postImage(String imgUrl, int imgCode) {
        ZFBLog.e(TAG, "postImage===" + imgUrl + "===imgCode:" + imgCode);
        //拿到图片链接 开始上传.
        String compressedPath = ImageUtil.compressedImage(imgUrl);
        // If compression fails, only a toast is shown and both uploaded flags stay unchanged.
        if (compressedPath == null) {
            showBottomToast(CheckResultEnum.UPDATE_IMAGE_FAILED.getMsg());
            return;
        }
        // The arguments are the upload URL template, the compressed file path, the current user id
        // and the category code as a string. The result is delivered later to handler.
        new ImageUploadTask(this, handler)
                .execute("https://wechat.service.example/luna/%s/uploadImage", compressedPath, SharedPreferencesUtil.getCurrentUserIdStr(), String.valueOf(imgCode));
    }
    /**
     * This Handler is created while the activity is constructed, so its messages run on that
     * thread, where the view updates below happen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //图片已上传到服务器上了.
                case ImageUploadTask.MSG_CODE_IMAGE_UPLOAD:
                    // msg.obj carries the UserImage returned by the upload, whose URL is shown in
                    // the icon.
                    UserImage userImage = (UserImage) msg.obj;
                    // The slot is chosen from photoType at the moment the message is handled, not
                    // at the moment the upload started.
                    if (isUpperPhoto()) {
                        hasUpperPhoto = true;
                        takeUpperPhoto.setVisibility(View.GONE);
                        upperIcon.setVisibility(View.VISIBLE);
                        // The loading icon is used both as the placeholder and as the error image.
                        imageListener = ImageLoader.getImageListener(upperIcon,
                                R.mipmap.icon_img_loading, R.mipmap.icon_img_loading);
                    } else {
                        hasHandheldIdPhoto = true;
                        takeHandheldIDPhoto.setVisibility(View.GONE);
                        handheldIDIcon.setVisibility(View.VISIBLE);
                        imageListener = ImageLoader.getImageListener(handheldIDIcon,
                                R.mipmap.icon_img_loading, R.mipmap.icon_img_loading);
                    }
                    // Fetches the uploaded image through the application ImageLoader into the
                    // listener chosen above.
                    ZFBApplication.getInstance().getImageLoader().get(userImage.getImgUrl(), imageListener);
                    break;
            }
        }
    };

    private boolean isUpperPhoto() {
        return photoType == ImgCategoryEnum.AccountCredentialNo2.getCode();
    }

    /**
     * 提交资质证明点击事件.
     */
    @Click(R.id.btn)
    void clickPostCertificateButton() {
        // The audit is posted only when both photos have been uploaded.
        if (checkHasPostPhoto())
            postCertificate();
    }


    /**
     * The upper photo is checked first. If both are missing, only the upper-photo message is
     * toasted, and pointsMsg turns orange in either failing case.
     */
    private boolean checkHasPostPhoto() {
        boolean result = false;
        if (!hasUpperPhoto) {
            showBottomToast(CheckResultEnum.UPPER_PHOTO_ERROR_EMPTY.getMsg());
            pointsMsg.setTextColor(getResources().getColor(R.color.orange));
        } else if (!hasHandheldIdPhoto) {
            showBottomToast(CheckResultEnum.HAND_HELD_ID_PHOTO_ERROR_EMPTY.getMsg());
            pointsMsg.setTextColor(getResources().getColor(R.color.orange));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 提交资质证明.
     */
    private void postCertificate() {
        ZFBLog.e(TAG, "postCertificate");
        // The dialog stays up until one of the two listeners cancels it.
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String json) {
                progressDialog.cancel();
                ZFBLog.e(TAG, json);
                // Confirming this dialog runs confirmButtonListener, which leaves the screen.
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
        //发起请求
        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST, "https://saturn.service.example/saturn/%s/account/audit",
                succeedListener, failureListener);
        // The request carries no parameters of its own. Queuing it under TAG lets doBackwardAction
        // cancel it.
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }


    /**
     * dialog的确定按钮监听器.
     */
    private TwoLineConfrmDialog.OnConfirmButtonListener confirmButtonListener = new TwoLineConfrmDialog.OnConfirmButtonListener() {
        @Override
        public void onConfirm() {
            // After a successful submission, confirming leaves the screen the same way the back
            // button does.
            doBackwardAction();
        }
    };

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
        //取消所有关于账户状态的网络请求
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        // Closing goes through AppManager, which this activity registered with in onCreate.
        // Pending requests under TAG are cancelled just before this.
        AppManager.getAppManager().finishActivity(this);
    }

    //复写物理按键中的"返回键"
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same exit path as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            doBackwardAction();
        // The key event is still passed on to the superclass after the exit path has run.
        return super.onKeyDown(keyCode, event);
    }
}
