/*
 * Lets the user view and replace their first real-name image (the user's realNameImg1), then
 * uploads the new picture and writes the returned path back to the local database. onCreate loads
 * the user, sets the preview width from the screen width, and asks the static image cache for the
 * stored image; the static callback then fits the ImageView to it. A new picture comes from
 * AcquirePictureDialog into onActivityResult, which shows a preview and calls doUploadImg. The
 * upload handlers doOnBegin, doOnProgress, doOnNetworkSuccess and doOnNetworkFailed share the
 * overlay TextView, the preview bitmap and the isUploading flag with goBackHander and reTakePic.
 */
package com.caltetix.activity.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;
import cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst;
import cn.trinea.android.common.util.ImageUtils;

import com.caltetix.BLL.UserService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.marsbase.enums.RealNameStateEnum;
import com.caltetix.core.util.BitmapFactoryUtils;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.core.util.ImageUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.user.User;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.AcquirePictureDialog;
import com.caltetix.view.ConfirmDialog;
import com.caltetix.wap.android.R;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class RealNameImg1Activity extends BaseActivity{
    public static final String TAG_CACHE = "image_cache";
    /**
     * Preview width in pixels: the screen width minus 40. It is static because the static cache
     * callback reads it, so the latest onCreate of this screen sets the width for every callback.
     */
    public static int imageWidth;

    private static final String TAG = RealNameImg1Activity.class.getSimpleName();
    /**
     * One cache is shared by every instance of this screen. It is configured once in the static
     * block and rebound to the application context in onCreate.
     */
    public static final ImageCache IMAGE_CACHE = new ImageCache(128, 512);
    public static final String DEFAULT_CACHE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Trinea"
            + File.separator + "AndroidDemo" + File.separator + "ImageCache";
    /**
     * This listener is static and holds no activity, so it can act only on the view that the cache
     * passes in.
     */
    private static final ImageMemoryCache.OnImageCallbackListener imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {

        @Override
        public void onGetNotInCache(String imageUrl, View view) {
            if (view != null && view instanceof ImageView) {
                ((ImageView) view).setImageResource(R.drawable.trinea);
            }
        }

        @Override
        public void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache) {
            // The height follows the bitmap's aspect ratio. Example: imageWidth 1040 and an 800 by
            // 600 bitmap give 1040*600/800 = 780. The multiply comes before the divide, so integer
            // division truncates only once, and FIT_XY then fills exactly those bounds.
            if (view != null && loadedImage != null) {
                ImageView imageView = (ImageView)view;
                imageView.setImageBitmap(loadedImage);
                // Only images that were not already in the cache get the 2000 ms fade.
                if (!isInCache) {
                    imageView.startAnimation(getInAlphaAnimation(2000));
                }
                imageView.getLayoutParams().width = imageWidth;
                imageView.getLayoutParams().height = imageWidth*loadedImage.getHeight()/loadedImage.getWidth();
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

        @Override
        public void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason) {
            Log.e(TAG_CACHE, new StringBuilder(128).append("get image ").append(imageUrl).append(" error, failed type is: ")
                    .append(failedReason.getFailedType()).append(", failed reason is: ")
                    .append(failedReason.getCause().getMessage()).toString());
        }

        @Override
        public void onPreGet(String imageUrl, View view) {

        }
    };

    // Shared image cache configuration
    static {
        // Runs once, when the class loads, before any instance reaches onCreate.
        IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);
        // A full cache evicts entries by their last-used time.
        IMAGE_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<Bitmap>());
        IMAGE_CACHE.setHttpReadTimeOut(10000);
        IMAGE_CACHE.setOpenWaitingQueue(true);
        IMAGE_CACHE.setValidTime(-1);
    }

    @ViewById(R.id.imageView)
    ImageView imageView;

    @ViewById
    RelativeLayout relativeLayoutRetakePic;

    /**
     * Per-instance state. bitmap is the preview set after a pick and is recycled when an upload
     * ends or is aborted. isUploading gates the back button and the retake click. httpRequest
     * keeps the running helper so it can be aborted.
     */
    private User user;
    private DBHelper dbHelper;
    private long loggedUserId;//登陆用户id
	private Bitmap bitmap;
	private TextView textView;
    private FrameLayout layout;
	private boolean isUploading = false;
	private SuffixHttpHelper httpRequest;
	private AcquirePictureDialog acquirePictureDialog;

	/**
	 * imageWidth must be set before IMAGE_CACHE.get, because the success callback sizes the view
	 * from it and may run as soon as the image is available.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realnameimg1);
        ExitApplication.getInstance().addActivity(this);
        setHeaderTitle("身份证正面照");

        System.gc();
        dbHelper = this.getHelper();//数据库操作助手
        loggedUserId = getCurrentUserId();
        DBHelper dbHelper = this.getHelper();
        user = UserService.getUserFromDbByUserId(dbHelper, loggedUserId);

        IMAGE_CACHE.initData(getApplicationContext(), TAG_CACHE);
        IMAGE_CACHE.setContext(getApplicationContext());
        IMAGE_CACHE.setCacheFolder(DEFAULT_CACHE_FOLDER);
        imageWidth = getScreenWidth() - 40;
        // Requests the large version of the stored first-image path; the result reaches imageView
        // through the static callback.
        IMAGE_CACHE.get(ImageUtil.getBigImgPath(user.getRealNameImg1()), imageView);

        // Created once here and added to the layout again at the start of each upload.
        textView = new TextView(this);

        // When the state code is Pass or NeedAudit, the retake control is hidden. INVISIBLE still
        // keeps its space in the layout, and the control's click is the only way this screen opens
        // the picker.
        int realNameState = user.getRealNameState();
        if(realNameState==RealNameStateEnum.Pass.getCode() || realNameState == RealNameStateEnum.NeedAudit.getCode()){
            relativeLayoutRetakePic.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * During an upload, back asks for confirmation. Cancel gets no listener; OK aborts the
	 * request, recycles the preview bitmap and finishes. With no upload running, the screen
	 * finishes at once.
	 */
	@Override
	protected void goBackHander() {
		if(isUploading){
			ConfirmDialog dialog = ConfirmDialog.create2btnDialog(this, R.layout.dialog_confirm, "正在上传图片，是否终止？");
			dialog.setOnCancelClick(null);
			dialog.setOnOkClick(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					httpRequest.abort();
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    finish();
				}
			});
		} else{
			finish();
		}
	}

    /**
     * Ignored while an upload runs, so a second pick cannot start another request and replace
     * httpRequest, bitmap or the overlay mid-upload.
     */
    @Click(R.id.relativeLayoutRetakePic)
    protected void reTakePic(){
        if(!isUploading){
            acquirePictureDialog = AcquirePictureDialog.open(RealNameImg1Activity.this, 10, 20);
        }
    }
    
    /**
     * Code 20 is handled as an album pick and 10 as a camera shot, matching the codes given to
     * AcquirePictureDialog.open; other codes are ignored. If a step throws, the error is only
     * logged and no upload starts, so isUploading stays false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Cancelled picks do nothing.
    	if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case 20:
					try {
						// The album bitmap is scaled to imageWidth for the preview only; the
						// picked file itself is uploaded unchanged.
						bitmap = this.acquirePictureDialog.getBitmapByWidth(20, data, imageWidth);
						ImageUtil.setImgView(imageView,
								bitmap,
								imageWidth * bitmap.getHeight() / bitmap.getWidth(),
								imageWidth);
						File file = this.acquirePictureDialog.getFile(20, data);
						doUploadImg(file, ImgCategoryEnum.SelfCredentialNo1.getCode(), AcquirePictureDialog.PictureSource.FromAlbum);
					} catch (Exception e) {
						Log.w(TAG, String.format("onActivityResult failed:%s", e.getMessage()));
					}
					break;
				case 10:
					try {
                        // The file is fetched first because its path is needed to turn the preview
                        // upright.
                        File file = this.acquirePictureDialog.getFile(10, data);
                        bitmap = this.acquirePictureDialog.getBitmapByWidth(10, data, imageWidth);
                        bitmap = ImageUtils.getNormalOrientationForImage(bitmap, file.getPath());
                        ImageUtil.setImgView(imageView,
								bitmap,
								imageWidth * bitmap.getHeight() / bitmap.getWidth(),
								imageWidth);
						doUploadImg(file, ImgCategoryEnum.SelfCredentialNo1.getCode(), AcquirePictureDialog.PictureSource.FromCamera);
					}catch(Exception e){
						Log.w(TAG, String.format("onActivityResult failed:%s", e.getMessage()));
					}
					break;
			}
    	}	
    }
    
    /**
     * Sets the flag, builds a helper for the source, then adds owner and category and starts it.
     * Album files are added here. For camera shots, the file parameter is added in
     * onBeforeSendingRequest so that any rotation happens there.
     */
    private void doUploadImg(final File file, int category, AcquirePictureDialog.PictureSource pictureSource){
    	isUploading = true;

        SuffixHttpHelper httpRequest = null;
        if(pictureSource == AcquirePictureDialog.PictureSource.FromAlbum){
            httpRequest = new SuffixHttpHelper(this, myHttpLisenter);
            httpRequest.addParam("file", file);
        } else if(pictureSource == AcquirePictureDialog.PictureSource.FromCamera){
            // Reads the EXIF orientation. For a 90, 180 or 270 degree tag, it decodes the photo
            // with a sample option of 2, rotates it by that angle and adds the saved copy. Any
            // other tag, or an IOException, adds the original file.
            httpRequest = new SuffixHttpHelper(this, myHttpLisenter) {
                @Override
                public void onBeforeSendingRequest(BaseHttpHelper httpHelper) {
                    try {
                        ExifInterface exif = new ExifInterface(file.getPath());
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        if(orientation == ExifInterface.ORIENTATION_ROTATE_90
                                || orientation == ExifInterface.ORIENTATION_ROTATE_180
                                || orientation == ExifInterface.ORIENTATION_ROTATE_270){

                            Matrix matrix = new Matrix();
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90){
                                matrix.postRotate(90);
                            } else if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
                                matrix.postRotate(180);
                            } else{
                                matrix.postRotate(270);
                            }
                            Bitmap normalBitmap = BitmapFactoryUtils.decodeFileWithInSampleSizeOption(file.getPath(), 2);
                            normalBitmap = Bitmap.createBitmap(normalBitmap,0,0,normalBitmap.getWidth(),normalBitmap.getHeight(),matrix,true);
                            File resultFile = ImageUtils.saveBitmapToFile(normalBitmap);
                            httpHelper.addParam("file", resultFile);
                        } else{
                            httpHelper.addParam("file", file);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        httpHelper.addParam("file", file);
                    }
                }
            };
        }
        // Kept on the field so goBackHander can abort it.
        this.httpRequest = httpRequest;

        httpRequest.setUrl("https://v4.wap.app-host.example/uploader/uploadimg.htm");
		httpRequest.addParam("owner", loggedUserId);
		httpRequest.addParam("category", category);
        httpRequest.setMaxTimes(1);
		httpRequest.start();
    }

	/**
	 * The overlay fills the FrameLayout and starts at "0%". A view can have only one parent, so
	 * the success or failure handler must have removed it after the previous upload.
	 */
	@Override
	protected void doOnBegin(BaseHttpHelper httpHelper) {
        // 设置信息内容
        textView.setTextSize(20);
        textView.setText("0%");
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setBackgroundColor(Color.parseColor("#86222222"));
        //将进度遮罩添加到布局中
        layout = (FrameLayout)findViewById(R.id.layout);
        layout.addView(textView);
	}
	@Override
	protected void doOnProgress(BaseHttpHelper httpHelper, Integer[] i) {
        textView.setText(i[0].toString() + "%");
	}
	/**
	 * Cleanup runs before the response is parsed, so if parsing throws, the overlay is gone and
	 * the flag is cleared, but the screen stays open. The new path replaces the first image, and
	 * the user's current second-image path is passed through as it is.
	 */
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject dataJson, Header[] cookies) {
        layout.removeView(textView);										//去掉背景阴影
        if(!bitmap.isRecycled()){
        	bitmap.recycle();
        }
        isUploading = false;
        try {
            String imgFilePath = getImgFilePath(dataJson.getJSONObject("data"));
            UserService.updateUserImgPath(dbHelper, loggedUserId, imgFilePath, user.getRealNameImg2());
        	showMiddleToast(dataJson.getString("resultMsg"));
            this.finish();
        } catch (Exception e) {
			Log.w(TAG, String.format("doOnNetWordSuccess failed:%s", e.getMessage()));
        }
	}

    /**
     * After the base failure handling, clears the overlay and the flag so the user can pick again.
     */
    @Override
    protected void doOnNetworkFailed(BaseHttpHelper httpHelper, String text) {
        super.doOnNetworkFailed(httpHelper, text);
    	layout.removeView(textView);
    	isUploading = false;
        if(!bitmap.isRecycled()){
        	bitmap.recycle();
        }
    }

    public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
        AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
        inAlphaAnimation.setDuration(durationMillis);
        return inAlphaAnimation;
    }
}
