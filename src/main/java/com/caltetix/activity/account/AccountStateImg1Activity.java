/*
 * Displays the signed-in user's first stored account image and lets the user replace it with a
 * camera or album picture that is uploaded at once. onCreate loads the user from the local
 * database and asks the static image cache to draw the stored image. The retake control opens the
 * picture dialog, and onActivityResult decodes the chosen picture, previews it and hands the file
 * to doUploadImg. The upload's callbacks show a percentage overlay, then clear it, recycle the
 * preview bitmap and reset isUploading. On success they also save the returned path and close the
 * screen.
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

/**
 * Screen that shows the user's first account-owner image and lets them retake and upload it.
 * AccountStateImg2Activity runs the same flow for the second image.
 */
@EActivity
public class AccountStateImg1Activity extends BaseActivity {
	private static final String TAG = "AccountStateImg1Activity";
	/**
	 * Used both as the cache's tag for initData and as the log tag in the cache's failure
	 * callback.
	 */
	public static final String TAG_CACHE = "image_cache";

	/**
	 * Built once at class load from the external storage root, and applied to the cache in every
	 * onCreate.
	 */
	public static final String DEFAULT_CACHE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "Trinea" + File.separator + "AndroidDemo" + File.separator + "ImageCache";

	/**
	 * Each image screen class owns its own static cache instance; this one is configured once by
	 * the static block below.
	 */
	public final static ImageCache IMAGE_CACHE = new ImageCache(128, 512);

	private DBHelper dbHelper;
	private long loggedUserId;
	private User user;
	private TextView textView;
	@ViewById(R.id.imageView)
	ImageView imageView;
	@ViewById
	RelativeLayout relativeLayoutRetakePic;
	/**
	 * Static because the static cache listener reads it to size the image view; onCreate writes it
	 * before the first get.
	 */
	public static int imageWidth;
	/**
	 * Preview of the picture being uploaded; recycled when the upload succeeds, fails or is
	 * aborted, so it must not be drawn after that.
	 */
	private Bitmap bitmap;
	private SuffixHttpHelper httpRequest;
	private AcquirePictureDialog acquirePictureDialog;
	/**
	 * Set by doUploadImg and cleared by both network callbacks; while true, retake is ignored and
	 * going back asks for confirmation.
	 */
	private boolean isUploading = false;
	private FrameLayout layout;

	static {
		// The listener is shared by every get on this cache, so it works only from the view it is
		// handed and the static imageWidth.
		ImageMemoryCache.OnImageCallbackListener imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {
			@Override
			public void onGetSuccess(String imageUrl, Bitmap loadedImage,
					View view, boolean isInCache) {
				if (view != null && loadedImage != null) {
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(loadedImage);
					if (!isInCache) {
						// Only images that came from the network or disk fade in, over 2000 ms;
						// images already in memory appear at once.
						imageView.startAnimation(getInAlphaAnimation(2000));
					}
					// Keeps the aspect ratio at the fixed width using integer division; with
					// imageWidth 1040 and a 800x600 image the height becomes 1040*600/800 = 780.
					imageView.getLayoutParams().width = imageWidth;
					imageView.getLayoutParams().height = imageWidth * loadedImage.getHeight() / loadedImage.getWidth();
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}

			@Override
			public void onPreGet(String imageUrl, View view) {
			}

			@Override
			public void onGetNotInCache(String imageUrl, View view) {
				// Shows a bundled placeholder while the image is not yet in memory.
				if (view != null && view instanceof ImageView) {
					((ImageView) view).setImageResource(R.drawable.trinea);
				}
			}

			@Override
			public void onGetFailed(String imageUrl, Bitmap loadedImage,
					View view, FailedReason failedReason) {
				Log.e(
						TAG_CACHE,
						new StringBuilder(128).append("get image ")
								.append(imageUrl).append(" error, ")
								.append("failed type is: ")
								.append(failedReason.getFailedType())
								.append(", ").append("failed reason is: ")
								.append(failedReason.getCause().getMessage())
								.toString());
			}
		};

		// These settings are applied once per process, before any onCreate calls initData or get.
		IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);
		IMAGE_CACHE
				.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<Bitmap>());
		IMAGE_CACHE.setHttpReadTimeOut(10 * 1000);
		IMAGE_CACHE.setOpenWaitingQueue(true);
		IMAGE_CACHE.setValidTime(-1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realnameimg1);
		ExitApplication.getInstance().addActivity(this);

		setHeaderTitle("上半身照");

		System.gc();
		dbHelper = getHelper();
		loggedUserId = getCurrentUserId();
		DBHelper helper = getHelper();
		user = UserService.getUserFromDbByUserId(helper, loggedUserId);

		// The static cache outlives any single screen, so it is initialised on every onCreate and
		// holds only the application context.
		IMAGE_CACHE.initData(getApplicationContext(), TAG_CACHE); // initial cache
		IMAGE_CACHE.setContext(getApplicationContext());
		IMAGE_CACHE.setCacheFolder(DEFAULT_CACHE_FOLDER);

		// Leaves 40 pixels of the screen width unused; on a 1080-pixel-wide screen the image is
		// 1040 wide.
		imageWidth = getScreenWidth() - 40;
		// Loads the stored first image asynchronously; the static listener sets the bitmap and
		// size on imageView when it arrives.
		IMAGE_CACHE.get(ImageUtil.getBigImgPath(user.getAccountStateImg1()), imageView);
		// Created once here and reused as the upload progress overlay by doOnBegin, doOnProgress
		// and the two result callbacks.
		textView = new TextView(this);
		
		int state = user.getAccountState();
		
		// Retaking is hidden once the account state is Pass or NeedAudit; the control is made
		// invisible, so it still takes up its space.
		if((state == RealNameStateEnum.Pass.getCode())||(state == RealNameStateEnum.NeedAudit.getCode())){
			relativeLayoutRetakePic.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void goBackHander(){

		// During an upload, the confirm button aborts the request and recycles the preview before
		// closing; otherwise the screen closes at once.
		if(isUploading){
			ConfirmDialog dialog = ConfirmDialog.create2btnDialog(this, R.layout.dialog_confirm, "正在上传图片，是否终止？");
			dialog.setOnCancelClick(null);
			dialog.setOnOkClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					httpRequest.abort();
					if(!bitmap.isRecycled()){
						bitmap.recycle();
					}
					finish();
				}
			});
		}else{
			finish();
		}

	}
	
	@Click(R.id.relativeLayoutRetakePic)
	protected void reTakePic(){

		if(!isUploading){
			// Request code 10 is handled below as a camera picture and 20 as an album picture, so
			// these numbers must match onActivityResult.
			acquirePictureDialog = AcquirePictureDialog.open(this, 10, 20);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled pickers leave the current image and state untouched.
		if (resultCode != RESULT_OK) {
			return;
		}

		try {
			//拍照
			if (requestCode == 10) {

				// The file is read before decoding because the camera branch needs its path both
				// for orientation correction and for the upload.
				File file = acquirePictureDialog.getFile(10, data);

				bitmap = acquirePictureDialog.getBitmapByWidth(10, data, imageWidth);
				
				// Straightens the preview from the photo file's orientation; the uploaded file
				// gets its own rotation in doUploadImg.
				bitmap = ImageUtils.getNormalOrientationForImage(bitmap,file.getPath());

				// Height is scaled from the decoded size; a 1040-wide target and a 520x390 bitmap
				// give 390*1040/520 = 780.
				ImageUtil.setImgView(imageView, bitmap,
						bitmap.getHeight() * imageWidth / bitmap.getWidth(),
						imageWidth);

				doUploadImg(file, ImgCategoryEnum.AccountCredentialNo1.getCode(), AcquirePictureDialog.PictureSource.FromCamera);
			}
			//相册选择
			else if (requestCode == 20) {

				// Album pictures are uploaded without any orientation handling.
				bitmap = acquirePictureDialog.getBitmapByWidth(20, data, imageWidth);

				ImageUtil.setImgView(imageView, bitmap,
						bitmap.getHeight() * imageWidth / bitmap.getWidth(),
						imageWidth);

				File file = acquirePictureDialog.getFile(20, data);

				ImageUtil.setImgView(imageView, bitmap,
						bitmap.getHeight() * imageWidth / bitmap.getWidth(),
						imageWidth);

				doUploadImg(file, ImgCategoryEnum.AccountCredentialNo1.getCode(), AcquirePictureDialog.PictureSource.FromAlbum);
			}
		} catch (Exception e) {
			Log.w(TAG, String.format("onActivityResult failed:%s", e.getMessage()));
		}
	}

	/**
	 * Builds and starts one upload request for the given file, category and source; camera files
	 * are prepared lazily just before sending.
	 */
	private void doUploadImg(File file, int imgCategoryNo, AcquirePictureDialog.PictureSource pictureSource){

		isUploading = true;
		// Clears the previous request so a source outside the two handled ones leaves it null.
		httpRequest = null;

		//相册和摄像机拍摄保存图片方式不一样
		if(pictureSource == AcquirePictureDialog.PictureSource.FromAlbum){
			// myHttpLisenter is passed to the helper as its listener.
			httpRequest =new SuffixHttpHelper(this, myHttpLisenter);
			httpRequest.addParam("file", file);
		}else if(pictureSource == AcquirePictureDialog.PictureSource.FromCamera){
			// The camera variant delays choosing the file part until onBeforeSendingRequest, where
			// it may rotate the photo first.
			httpRequest =new SuffixHttpHelper(this, myHttpLisenter) {

				@Override
				public void onBeforeSendingRequest(BaseHttpHelper httpHelper) {
					try {   
						ExifInterface exif = new ExifInterface(file.getPath());   
						int angle = 0;   
						// A missing orientation tag reads as normal, which sends the original file
						// unchanged.
						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);   

						//exif获取被压缩之前的图片的方向，然后要对该方向进行处理
						if(orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_180|| orientation == ExifInterface.ORIENTATION_ROTATE_270){
							// Only 90, 180 and 270 rotations are corrected; mirrored orientations
							// fall to the else branch and send the file as is.
							Matrix matrix = new Matrix();   
							if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {   
								angle = 90;   
								matrix.postRotate(angle);   
							}
							else if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
								angle = 180;   
								matrix.postRotate(angle);   
							}
							else {
								angle = 270;   
								matrix.postRotate(angle);   
							}

							//图片具体被缩放的倍数
							int sampleSize = 2;

							// The photo is decoded again from disk with sample size 2 rather than
							// reusing the preview bitmap, which was scaled to screen width.
							Bitmap temp = BitmapFactoryUtils.decodeFileWithInSampleSizeOption(file.getPath(),sampleSize);
							// With a 90-degree rotation a 2000x1500 decode becomes 1500x2000;
							// filtering is on for smoother output.
							Bitmap bm = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);

							// The rotated copy is written to a new file, which is what the server
							// receives instead of the original.
							File rotatedFile = ImageUtils.saveBitmapToFile(bm);
							httpHelper.addParam("file", rotatedFile);
						}else{
							httpHelper.addParam("file", file);
						}

					} catch (IOException e) {   
						// If the EXIF data cannot be read, the original file is still attached so
						// the request goes ahead.
						e.printStackTrace();   
						httpHelper.addParam("file", file);
					}
				}
			};
		}
		httpRequest.setUrl("https://v4.wap.rentapp.example/uploader/uploadimg.htm");
		// The owner and category tell the server whose image this is and which slot it fills.
		httpRequest.addParam("owner", loggedUserId);
		httpRequest.addParam("category", imgCategoryNo);
		httpRequest.setMaxTimes(1);
		// After start, progress and the outcome arrive through the doOn callbacks below.
		httpRequest.start();
	}

	@Override
	protected void doOnBegin(BaseHttpHelper httpHelper) {

		// Styles the reused text view as a full-size overlay with a semi-transparent dark
		// background, starting at 0%.
		textView.setTextSize(20);
		textView.setText("0%");
		textView.setGravity(Gravity.CENTER);	
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		textView.setBackgroundColor(Color.parseColor("#86222222"));

		// The overlay is added to the FrameLayout so it sits on top of the image; the result
		// callbacks remove it from this same layout.
		layout = (FrameLayout)findViewById(R.id.layout);
		layout.addView(textView);
	}

	@Override
	protected void doOnProgress(BaseHttpHelper httpHelper, Integer[] progress) {
		// Only the first progress value is shown, as a whole percentage.
		textView.setText(progress[0].toString() + "%");
	}

	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,JSONObject response, Header[] headers) {
		// The overlay and bitmap are cleared before parsing, so a parse failure still leaves the
		// screen usable.
		layout.removeView(textView);

		if(!bitmap.isRecycled()){
			bitmap.recycle();
		}

		// Cleared here so that, if parsing below throws, the user can retake or leave without a
		// prompt.
		isUploading = false;

		try {

			String imgAddress = getImgFilePath(response.getJSONObject("data"));
			// The new path fills the first slot and the user's current second path is passed back
			// unchanged.
			UserService.updateAccountStateImgPath(dbHelper, loggedUserId, imgAddress, user.getAccountStateImg2());
			showMiddleToast(response.getString("resultMsg"));

			// Reached only when the response parses and the local record is updated; otherwise the
			// exception is logged and the screen stays open.
			finish();

		} catch (Exception e) {
			Log.w(TAG, String.format("doOnNetWordSuccess failed:%s", e.getMessage()));
		}

	}

	//网络错误处理
	@Override
	protected void doOnNetworkFailed(BaseHttpHelper httpHelper,String msg){
		// The base class handles the failure message first; this override then removes the overlay
		// and unlocks the screen.
		super.doOnNetworkFailed(httpHelper,msg);

		layout.removeView(textView);

		isUploading = false;

		// The preview stays in imageView after recycling, so the view should not redraw it from
		// this bitmap.
		if(!bitmap.isRecycled()){
			bitmap.recycle();
		}
	}


	/**
	 * Returns a new fade-in from fully transparent to opaque over the given milliseconds; static
	 * so the static cache listener can call it.
	 */
	public static AlphaAnimation getInAlphaAnimation(long duration) {
		AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
		alphaAnim.setDuration(duration);
		return alphaAnim;
	}
}
