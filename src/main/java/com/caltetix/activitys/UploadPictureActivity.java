/*
 * A bottom-sheet screen that lets the user take a photo or pick one from the gallery, and hands
 * the image path back to the caller as a RESULT_OK extra under INIT_PARAM_IMGPATH. onCreate reads
 * the caller's extras to decide whether to show the qualification example panel. It also checks
 * external storage, and the resulting hasSDCard flag gates both picker buttons. The camera path
 * writes to tempFile, which onActivityResult reads back; the gallery path resolves the returned
 * URI through ImageUtil. Tapping outside the sheet, cancel and back all close the screen without
 * setting a result.
 */
package com.caltetix.activitys;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.marsbase.utils.ImageUtil;
import com.caltetix.marsbase.utils.PhoneUtil;

import java.io.File;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class UploadPictureActivity extends BaseActivity {

    //拍照获取图片
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    // 从相册中选择
    private static final int PHOTO_REQUEST_GALLERY = 2;

    private static final String TAG = "UploadContractActivity";


    /**
     * Set in onActivityResult from either the camera file or the gallery URI, then read by
     * backBeforeActivity.
     */
    private String imgPath;

    /**
     * The file the camera app writes into. It is assigned in openCamera and read when the capture
     * result arrives, so it must still be set between those two calls.
     */
    File tempFile;

    /**
     * Cleared in onCreate when external storage isn't mounted; while it is false, the camera and
     * album clicks do nothing.
     */
    private boolean hasSDCard = true;

    /**
     * An int category code; when the extra is absent it defaults to the AccountCredentialNo1 code.
     */
    public static String INIT_PARAM_PHOTO_TYPE = "accountCredentialType";

    /**
     * When true, the qualification panel with its example image is shown.
     */
    public static final String INIT_PARAM_IS_ACCOUNT_STATE = "isQualifications";

    public static final String INIT_PARAM_IMGPATH = "imgPath";

    private boolean isQualifications;

    private int type;

    @ViewById
    RelativeLayout qualificationRelativeLayout;

    /**
     * linearLayoutDialog is the visible sheet, and its on-screen bounds decide which touches on
     * mainRelativeLayout dismiss the screen.
     */
    @ViewById
    LinearLayout linearLayoutDialog, linearLayoutCamera, linearLayoutFromAlbums, linearLayoutCancel;

    @ViewById
    RelativeLayout mainRelativeLayout;

    @ViewById
    ImageView exampleIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        AppManager.getAppManager().addActivity(this);
        initView();
        // Runs after initView, so the layout containing qualificationRelativeLayout and
        // exampleIcon is already set.
        isQualifications = getIntent().getBooleanExtra(INIT_PARAM_IS_ACCOUNT_STATE, false);
        type = getIntent().getIntExtra(INIT_PARAM_PHOTO_TYPE, ImgCategoryEnum.AccountCredentialNo1.getCode());
        if (isQualifications) {
            qualificationRelativeLayout.setVisibility(View.VISIBLE);
            // Only the first credential category swaps in its own example image; other types keep
            // whatever the layout shows.
            if (type == ImgCategoryEnum.AccountCredentialNo1.getCode())
                exampleIcon.setImageResource(R.mipmap.icon_man_card);
        }
        // Without mounted storage there is nowhere to save a photo, so the flag is cleared and
        // createFile is skipped.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
            showBottomToast("请检查SD卡");
            hasSDCard = false;
            return;
        }
        createFile();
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
        setContentView(R.layout.activity_select_picture);
        setDialogParams();
    }

    @Override
    protected void initHeadView() {

    }

    /**
     * Ensures the ImageUtil directory exists before the camera is told to write into it; an
     * existing directory is left alone.
     */
    private void createFile() {
        String filePath = ImageUtil.getFilePath();
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
            ZFBLog.e(TAG, "" + file.mkdirs());
        }

    }

    private void setDialogParams() {
        // The sheet is a fifth of the screen height, e.g. a 1920 px screen gives 384 px.
        linearLayoutDialog.getLayoutParams().height = PhoneUtil.getScreenHeight(this) / 5;
        mainRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect dialogRect = new Rect();
                linearLayoutDialog.getGlobalVisibleRect(dialogRect);
                // Raw coordinates are screen-absolute, matching getGlobalVisibleRect. A touch
                // inside the sheet is consumed; a touch anywhere else closes the activity.
                if (dialogRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    return true;
                } else {
                    finish();
                    return false;
                }
            }
        });
    }

    @Click(R.id.linearLayoutCamera)
    void openCamera() {
        if (hasSDCard) {
            try {
                // Opening and immediately releasing the camera probes whether it is accessible. If
                // open throws, the catch shows the permission toast instead of launching capture.
                Camera mCamera = Camera.open();
                mCamera.release();
                String filePath = ImageUtil.getFilePath();
                String fileName = ImageUtil.getPhotoFileName();
                // Each tap gets a new file name. EXTRA_OUTPUT makes the camera app write there, so
                // the result path comes from tempFile rather than from the result intent.
                tempFile = new File(filePath, fileName);
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                startActivityForResult(getImageByCamera, PHOTO_REQUEST_TAKEPHOTO);
            } catch (Exception e) {
                ZFBLog.e(TAG, e.getMessage());
                showBottomToast("请打开相机权限");
            }

        }
    }

    @Click(R.id.linearLayoutFromAlbums)
    void getPhotoFromAlbums() {
        if (hasSDCard) {
            // The chosen item's content URI comes back as the result intent's data.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures or picks skip both branches and leave the sheet open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:
                    // Without a target file there is no path to return, so the screen closes with
                    // no result set.
                    if (tempFile == null) {
                        doBackwardAction();
                        return;
                    }
                    imgPath = tempFile.getPath();
                    ZFBLog.e(TAG, imgPath);
                    backBeforeActivity();
                    break;
                case PHOTO_REQUEST_GALLERY:
                    // A gallery result with no intent returns nothing and keeps the sheet open.
                    if (data != null) {
                        Uri uri = data.getData();
                        imgPath = ImageUtil.getImagePathFromMedia(uri, getApplicationContext());
                        ZFBLog.e(TAG, imgPath);
                        backBeforeActivity();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void backBeforeActivity() {
        Intent intent = new Intent();
        intent.putExtra(INIT_PARAM_IMGPATH, imgPath);
        setResult(RESULT_OK, intent);
        doBackwardAction();
    }

    @Click(R.id.linearLayoutCancel)
    void cancel() {
        doBackwardAction();
    }

    @Override
    protected void doBackwardAction() {
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes through AppManager and consumes the key, so the caller sees the default
        // cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackwardAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
