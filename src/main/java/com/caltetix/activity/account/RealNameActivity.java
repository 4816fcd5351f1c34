/*
 * Runs the real-name verification screen: it shows the logged-in user's verification state, lets
 * the user take or pick two ID card photos, uploads each one, and then submits the name and
 * credential number. onCreate configures the shared image cache and reads the user id, and onStart
 * reloads the user from the local database before updateUI decides which click listener each photo
 * container gets. A camera-icon click opens an AcquirePictureDialog, whose result comes back
 * through onActivityResult; that method previews the bitmap and calls doUploadImg.
 * FileUploadHttpListener drives the progress bars and, on success, stores the returned path in
 * both the user object and the database. submitRealName requires both stored paths, and
 * doOnNetworkSuccess then marks the user as awaiting audit. The isUploading flag, the preview
 * bitmap and the user object are state shared across these callbacks.
 */
package com.caltetix.activity.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;
import cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst;
import cn.trinea.android.common.util.ImageUtils;

import com.caltetix.BLL.UserService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.marsbase.enums.CredentialTypeEnum;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.marsbase.enums.RealNameStateEnum;
import com.caltetix.core.util.BitmapFactoryUtils;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.core.util.ImageUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.utils.ValidatorUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.user.User;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.HttpListener;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.AcquirePictureDialog;
import com.caltetix.view.TipsDialog;
import com.caltetix.wap.android.R;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class RealNameActivity extends BaseActivity {

	private static final String TAG = "RealNameActivity";
	public static final String TAG_CACHE = "image_cache";

	@ViewById(R.id.imageViewRealNamePic1)
	public ImageView ivRealNameImg1;
	@ViewById(R.id.imageViewRealNamePic2)
	public ImageView ivRealNameImg2;

	@StringRes(R.string.real_name)
	public String realName;
	/**
	 * With no id given, AndroidAnnotations looks up each view by an id that has the same name as
	 * its field.
	 */
	@ViewById
	public TextView textViewName, textViewIdCard;

	@ViewById(R.id.id_card_photo_container)
	LinearLayout idCardPhotoContainer;

	@ViewById(R.id.text_view_real_name_state)
	TextView textViewRealNameState;
	@ViewById
	RelativeLayout relativeLayoutTakePhoto1, relativeLayoutTakePhoto2;
	@ViewById
	Button buttonSummitRealName;
	@ViewById(R.id.picture_upload_progress_bar_1)
	ProgressBar progressBarPictureUpload1;
	@ViewById(R.id.picture_upload_progress_bar_2)
	ProgressBar progressBarPictureUpload2;

	private DBHelper dbHelper;
	private AcquirePictureDialog acquirePictureDialog1, acquirePictureDialog2;
	private Bitmap bitmap;

	public static final int REQUEST_CODE_CAMERA_REALNAME_1 = 11;
	public static final int REQUEST_CODE_CAMERA_REALNAME_2 = 12;
	public static final int REQUEST_CODE_ALBUM_REALNAME_1 = 21;
	public static final int REQUEST_CODE_ALBUM_REALNAME_2 = 22;
	/**
	 * This is static because the static imageCallBack sizes loaded images with it and cannot reach
	 * instance fields; onCreate sets it to 90dp in pixels, for example 180 at a density of 2.
	 */
	private static int imageWidth;

	/**
	 * These tags are set on each request so the single shared upload listener can tell which photo
	 * slot a callback belongs to; the submit request uses the third tag.
	 */
	private static int tagUploadRealName1 = 1;
	private static int tagUploadRealName2 = 2;
	private static int tagSubmitRealName = 3;

	/**
	 * Set in doUploadImg and cleared by the upload listener's onSuccess and onFailed; while it is
	 * true, the camera-icon listener ignores clicks, so no new picture can be chosen through it.
	 */
	private boolean isUploading = false;

	/**
	 * the maximum cache size
	 */
	private static final int DEFAULT_MAX_IMAGE_CACHE_SIZE = 128;
	/**
	 * the second cache size limit passed to ImageCache
	 */
	private static final int DEFAULT_MAX_IMAGE_CACHE_SIZE_PER_SIZE = 512;
	/**
	 * One cache shared by every instance of the activity; its listener and eviction rules are set
	 * in the static block, and its context and folder are set in onCreate.
	 */
	public static final ImageCache IMAGE_CACHE = new ImageCache(DEFAULT_MAX_IMAGE_CACHE_SIZE,
			DEFAULT_MAX_IMAGE_CACHE_SIZE_PER_SIZE);

	/**
	 * the default folder to save cache. this path is located in sd card.
	 */
	public static final String DEFAULT_CACHE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "Trinea" + File.separator + "AndroidDemo" + File.separator + "ImageCache";

	private User user;
	private long loggedUserId;
	private TextView textView;
	
	private OnCameraIconClickListener onCameraIconClickListener = new OnCameraIconClickListener();
	private OnImgClickListener onImgClickListener = new OnImgClickListener();
	/**
	 * The dialog reference is kept in a field because onActivityResult later calls
	 * getBitmapByWidth and getFile on the same dialog that the matching request codes came from.
	 */
	private class OnCameraIconClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (!isUploading) {
				// camera
				if (view == relativeLayoutTakePhoto1) {
					// Any view other than the first container is treated as the second, so this
					// listener should only be attached to the two photo containers.
					acquirePictureDialog1 = AcquirePictureDialog.open(RealNameActivity.this,
							REQUEST_CODE_CAMERA_REALNAME_1, REQUEST_CODE_ALBUM_REALNAME_1);
				} else {
					acquirePictureDialog2 = AcquirePictureDialog.open(RealNameActivity.this,
							REQUEST_CODE_CAMERA_REALNAME_2, REQUEST_CODE_ALBUM_REALNAME_2);
				}
			}
		}
	}
	
	/**
	 * Used for a slot that already has an image; it opens the viewer activity for that slot
	 * instead of the picture dialog.
	 */
	private class OnImgClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Class<?> c = null;
			if (view == relativeLayoutTakePhoto1) {
				c = RealNameImg1Activity_.class;
			} else if (view == relativeLayoutTakePhoto2) {
				c = RealNameImg2Activity_.class;
			}

			Intent intent = new Intent();
			intent.setClass(RealNameActivity.this, c);
			startActivity(intent);
		}		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_realname);

		ExitApplication.getInstance().addActivity(this);

		setHeaderTitle("实名认证");

		// The cache is initialised with the application context rather than the activity, so the
		// static cache does not hold onto this screen.
		IMAGE_CACHE.initData(getApplicationContext(), TAG_CACHE);
		IMAGE_CACHE.setContext(getApplicationContext());
		IMAGE_CACHE.setCacheFolder(DEFAULT_CACHE_FOLDER);
		// Must run before any image callback or onActivityResult, because both use imageWidth to
		// size the images.
		imageWidth = convertDpToPixel(90);

		dbHelper = getHelper();
		loggedUserId = getCurrentUserId();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// The user is reloaded on every start, so a change saved by an upload or submission shows
		// up when the screen returns to the foreground.
		user = UserService.getUserFromDbByUserId(dbHelper, loggedUserId);

		textView = new TextView(this);

		updateUI();

	}

	private void updateUI() {
		int realNameState = user.getRealNameState();

		ViewGroup.LayoutParams param = buttonSummitRealName.getLayoutParams();
		// The button is stretched to the screen width minus 20 pixels; for example, a 1080-pixel
		// screen gives a 1060-pixel button.
		param.width = getScreenWidth() - 20;
		buttonSummitRealName.setLayoutParams(param);

		textViewRealNameState.setText(RealNameStateEnum.fromCode(realNameState).getDesc());
		textViewName.setText(user.getUserName());
		if (realNameState == RealNameStateEnum.Pass.getCode()
				|| realNameState == RealNameStateEnum.NeedAudit.getCode()) { // 已通过或待审核，直接显示，不进行编辑
			buttonSummitRealName.setVisibility(View.GONE);
			textViewName.setEnabled(false);
			textViewIdCard.setEnabled(false);
			// Only a masked form of the credential number is shown here, which is why
			// submitRealName takes the stored number when the field is disabled.
			textViewIdCard.setText(StringUtil.getIdNoStringFirstAndLast(user.getCredentialNo()));

			relativeLayoutTakePhoto1.setOnClickListener(onImgClickListener);
			relativeLayoutTakePhoto2.setOnClickListener(onImgClickListener);

			// 不管是否为空，都可以显示出来
			IMAGE_CACHE.get(user.getRealNameImg1(), ivRealNameImg1);
			IMAGE_CACHE.get(user.getRealNameImg2(), ivRealNameImg2);

			idCardPhotoContainer.setVisibility(View.GONE);
		} else {
			textViewIdCard.setText(user.getCredentialNo());

			// A slot that has a stored path shows that image and opens the viewer when clicked; an
			// empty slot gets the camera-icon listener so that a photo can be chosen.
			String temp = user.getRealNameImg1();
			if (temp != null && !temp.equals("")) {
				IMAGE_CACHE.get(temp, ivRealNameImg1);
				relativeLayoutTakePhoto1.setOnClickListener(onImgClickListener);
			} else {
				relativeLayoutTakePhoto1.setOnClickListener(onCameraIconClickListener);
			}

			temp = user.getRealNameImg2();
			if (temp != null && !temp.equals("")) {
				IMAGE_CACHE.get(temp, ivRealNameImg2);
				relativeLayoutTakePhoto2.setOnClickListener(onImgClickListener);
			} else {
				relativeLayoutTakePhoto2.setOnClickListener(onCameraIconClickListener);
			}
		}
	}

	/**
	 * Uploads an id card picture; camera pictures are rotated upright before sending.
	 * 
	 * @param file
	 * @param category
	 * @param tag
	 * @param pictureSource
	 */
	private void doUploadImg(final File file, int category, int tag, AcquirePictureDialog.PictureSource pictureSource) {
		// Set before the request starts so that further camera-icon clicks are ignored until a
		// response or failure clears it.
		isUploading = true;
		SuffixHttpHelper httpRequest = null;
		// An album picture is attached as it is, while a camera picture is attached in
		// onBeforeSendingRequest, so the EXIF rotation runs as part of sending the request.
		if (pictureSource == AcquirePictureDialog.PictureSource.FromAlbum) {
			httpRequest = new SuffixHttpHelper(this, new FileUploadHttpListener());
			httpRequest.addParam("file", file);
		}
		else if (pictureSource == AcquirePictureDialog.PictureSource.FromCamera) {
			httpRequest = new SuffixHttpHelper(this, new FileUploadHttpListener()) {
				@Override
				public void onBeforeSendingRequest(BaseHttpHelper httpHelper) {
					try {
						// read image rotate info
						ExifInterface exifInterface = new ExifInterface(file.getPath());
						// A file without an orientation tag reads as normal, so it is uploaded
						// unchanged.
						int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL);
						// if orientation is abnormal need rotate image before upload
						if (orientation == ExifInterface.ORIENTATION_ROTATE_90
								|| orientation == ExifInterface.ORIENTATION_ROTATE_180
								|| orientation == ExifInterface.ORIENTATION_ROTATE_270) {
							// get rotate angle
							Matrix matrix = new Matrix();
							if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
								matrix.postRotate(90);
							} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
								matrix.postRotate(180);
							} else {
								matrix.postRotate(270);
							}
							// get rotated bitmap
							Bitmap rawBitmap = BitmapFactoryUtils.decodeFileWithInSampleSizeOption(file.getPath(), 2);
							// Building the bitmap through the rotation matrix swaps width and
							// height for 90 and 270 degrees; the final true enables filtering
							// while the pixels are transformed.
							Bitmap rotatedBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(),
									rawBitmap.getHeight(), matrix, true);
							// save rotated bitmap to file
							File rotatedFile = ImageUtils.saveBitmapToFile(rotatedBitmap);
							// upload rotated file
							httpHelper.addParam("file", rotatedFile);
						} else {
							// upload original file
							httpHelper.addParam("file", file);
						}
					} catch (IOException e) {
						// If reading the EXIF data throws, the original file is uploaded as it is.
						e.printStackTrace();
						// Only IOException is caught here, and in that case the original file is
						// still attached so the upload goes ahead.
						httpHelper.addParam("file", file);
					}
				}
			};
		}
		
		
		httpRequest.setUrl("https://v4.wap.rentapp.example/uploader/uploadimg.htm");
		// The tag routes this request's progress and result callbacks to the matching progress bar
		// and user image field.
		httpRequest.setTag(tag);
		httpRequest.addParam("owner", loggedUserId);
		httpRequest.addParam("category", category);
		httpRequest.startParallel();
		

	}

	/**
	 * Returns a fade from fully transparent to fully opaque over the given number of milliseconds.
	 */
	public static AlphaAnimation getInAlphaAnimation(long duration) {
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		inAlphaAnimation.setDuration(duration);
		return inAlphaAnimation;
	}

	/**
	 * the listener process callback result
	 */
	private static final ImageMemoryCache.OnImageCallbackListener imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {
		@Override
		public void onPreGet(String imageUrl, View view) {
		}

		@Override
		public void onGetSuccess(String imageUrl, Bitmap loadedBitmap, View view, boolean isInCache) {
			if (view != null && loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				imageView.setImageBitmap(loadedBitmap);
				// Only images that had to be fetched fade in; cache hits appear at once.
				if (!isInCache) {
					imageView.startAnimation(getInAlphaAnimation(2000));
				}

				RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				imageParams.width = imageWidth;
				// Integer division happens before the multiply, so a width of 180 gives a height
				// of 120 and a width of 100 gives 66 (33 times 2).
				imageParams.height = imageWidth / 3 * 2;
				imageView.setLayoutParams(imageParams);

				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}

		@Override
		public void onGetNotInCache(String imageUrl, View view) {
			// While an image is not in the cache, the ImageView shows a local drawable until the
			// fetch finishes.
			if (view != null) {
				if (view instanceof ImageView) {
					((ImageView) view).setImageResource(R.drawable.trinea);
				}
			}
		}

		@Override
		public void onGetFailed(String imageUrl, Bitmap loadedBitmap, View view, FailedReason failedReason) {
			Log.e(TAG_CACHE, new StringBuilder(128).append("get image ").append(imageUrl).append(" error, failed type is: ")
					.append(failedReason.getFailedType()).append(", failed reason is: ")
					.append(failedReason.getCause().getMessage()).toString());
		}
	};

	/**
	 * set parameters
	 */
	static {
		IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);
		// When the cache is full, the entry that was used least recently is removed first.
		IMAGE_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<>());
		// The HTTP read timeout is 10 times 1000 milliseconds, that is 10 seconds.
		IMAGE_CACHE.setHttpReadTimeOut(10 * 1000);
		IMAGE_CACHE.setOpenWaitingQueue(true);
		IMAGE_CACHE.setValidTime(-1);
	}

	/**
	 * Any tag other than the two upload tags is ignored, so calling this for the submit request
	 * changes nothing.
	 */
	private void hideUploadProgress(int tag) {
		if (tag == tagUploadRealName1) {
			progressBarPictureUpload1.setVisibility(View.GONE);
		} else if (tag == tagUploadRealName2) {
			progressBarPictureUpload2.setVisibility(View.GONE);
		}
	}

	/**
	 * An inner class rather than a static one, because its callbacks change the activity's
	 * progress bars, its bitmap, its user and its isUploading flag.
	 */
	public class FileUploadHttpListener implements HttpListener {

		@Override
		public void onBegin(BaseHttpHelper httpHelper) {
			int tag = httpHelper.getTag();
			if (tag == tagUploadRealName1) {
				progressBarPictureUpload1.setVisibility(View.VISIBLE);
			} else if (tag == tagUploadRealName2) {
				progressBarPictureUpload2.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onProgress(BaseHttpHelper httpHelper, Integer[] progress) {
			int tag = httpHelper.getTag();
			if (tag == tagUploadRealName1) {
				// Only the first element of the progress array is shown on the progress bar.
				progressBarPictureUpload1.setProgress(progress[0]);
			} else if (tag == tagUploadRealName2) {
				progressBarPictureUpload2.setProgress(progress[0]);
			}
		}

		@Override
		public void onSuccess(BaseHttpHelper httpHelper, int statusCode, Header[] headers, Object response) {
			// 图片回收
			isUploading = false;
			JSONObject jsonObject = null;

			// The preview bitmap from onActivityResult is recycled once the upload has finished.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}

			if (statusCode == 200) {
				// 服务器返回正确
				try {

					jsonObject = new JSONObject(response.toString());
					// A body code of 1 means success; -1 shows a prompt to log in first; any other
					// code passes the server's msg to doOnNetworkError; each of these non-1 cases
					// returns after hiding that slot's progress bar.
					if (jsonObject.getInt("code") != 1) {
						hideUploadProgress(httpHelper.getTag());
						// 服务器返回不正确
						if (jsonObject.getInt("code") == -1) {
							Toast toast = Toast.makeText(getApplicationContext(), "请先登录再操作", Toast.LENGTH_SHORT);
							toast.show();
							return;
						} else {
							/**
							 * 运行到这里了，说明后台返回了其他消息，比如上传不成功等等，直接提示就好
							 */
							doOnNetworkError(httpHelper, jsonObject.getString("msg"));
							return;
						}
					}
				} catch (JSONException e) {
					// A body that cannot be parsed as JSON is only logged, and the progress bar
					// for that slot stays visible.
					Log.w(TAG, String.format("HttpListener onSuccess failed:%s", e.getMessage()));
					return;
				}

				try {
					JSONObject data = jsonObject.getJSONObject("data");
					// Both image paths are written together, so the slot that was not uploaded
					// keeps its current value from the user object.
					String imgPath = getImgFilePath(data);
					// 更新数据库
					if (httpHelper.getTag() == tagUploadRealName1) {
						progressBarPictureUpload1.setVisibility(View.GONE);

						user.setRealNameImg1(imgPath);
						UserService.updateUserImgPath(dbHelper, loggedUserId, imgPath, user.getRealNameImg2());
					} else {
						progressBarPictureUpload2.setVisibility(View.GONE);

						user.setRealNameImg2(imgPath);
						UserService.updateUserImgPath(dbHelper, loggedUserId, user.getRealNameImg1(), imgPath);
					}

					showMiddleToast(jsonObject.getString("resultMsg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A status other than 200 only hides the progress bar and shows the network
				// failure message; the user's image paths are not changed.
				hideUploadProgress(httpHelper.getTag());
				Toast toast = Toast.makeText(getApplicationContext(), R.string.NET_WORK_FAILED, Toast.LENGTH_SHORT);
				toast.show();
			}
		}

		@Override
		public void onFailed(BaseHttpHelper httpHelper, int errorCode, String errorMsg) {
			isUploading = false;
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			hideUploadProgress(httpHelper.getTag());
			Toast.makeText(getApplicationContext(), R.string.NET_WORK_FAILED, Toast.LENGTH_SHORT).show();
		}

	}

	@Click(R.id.buttonSummitRealName)
	protected void submitRealName() {
		String userName = textViewName.getText().toString();
		if (StringUtil.isNullOrWhiteSpace(userName) || !ValidatorUtil.matches("^[\\u0391-\\uFFE5]{2,10}$", userName)) {
			showMiddleToast("请输入您的姓名");
			return;
		} 
		
		String credentialNo;
		// 身份证号码没enable, 说明已经提交过认证, 直接拿之前的, 不用再次校验了
		if (!textViewIdCard.isEnabled()) {
			credentialNo = user.getCredentialNo();
		} else {
			credentialNo = textViewIdCard.getText().toString();
			if (StringUtil.isNullOrWhiteSpace(credentialNo) || 
					!ValidatorUtil.matches("^[1-9](\\d{8,22}|\\d{16}[Xx])$", credentialNo )) {
				showMiddleToast("身份证号码输入有误，请重新输入");
				return;
			}
		}

		// Both paths are set only by a successful upload or loaded from the database, so a photo
		// that is still uploading or failed to upload blocks the submission.
		if (StringUtil.isNullOrWhiteSpace(user.getRealNameImg1()) || 
				StringUtil.isNullOrWhiteSpace(user.getRealNameImg2())) {
			showMiddleToast("请先上传身份照片，再提交认证");
			return;
		}
		// Sent with the submit tag, so hideUploadProgress and the upload listener's slot branches
		// do not apply to it.
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "account/submitrealname.htm", myHttpLisenter);
		httpRequest.setTag(tagSubmitRealName);
		httpRequest.addParam("userName", userName);
		httpRequest.addParam("credentialType", CredentialTypeEnum.IDCARD.getCode());
		httpRequest.addParam("credentialNo", credentialNo);
		httpRequest.start();
	}

	@Override
	protected void doOnBegin(BaseHttpHelper httpHelper) {

	}

	@Override
	protected void doOnProgress(BaseHttpHelper httpHelper, Integer[] progress) {

	}

	/**
	 * when the real name submission succeeds, mark it as awaiting audit and
	 * show a tips dialog
	 */
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject jsonObject, Header[] headers) {
		// 实名认证信息成功
		try {
			isUploading = false;

			// update real name status in db
			UserService.setUserRealNameState(dbHelper, loggedUserId, textViewName.getText().toString(),
					textViewIdCard.getText().toString(), RealNameStateEnum.NeedAudit.getCode());

			TipsDialog tipsDialog = new TipsDialog(this, R.layout.dialog_tips, "提交成功");
			tipsDialog.setOnOkClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			Log.w(TAG, String.format("doOnNetWordSuccess failed:%s", e.getMessage()));
		}
	}

	/**
	 * Only RESULT_OK is handled; a cancelled picker leaves the slot and its listener unchanged,
	 * and any exception from the four branches is caught and logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				if (requestCode == REQUEST_CODE_ALBUM_REALNAME_1) {
					// 从相册中获取照片
					bitmap = acquirePictureDialog1.getBitmapByWidth(REQUEST_CODE_ALBUM_REALNAME_1, data, imageWidth);
					// The preview is sized from imageWidth, at two thirds of it and at its full
					// value, matching the size imageCallBack gives cached images.
					ImageUtil.setImgView(ivRealNameImg1, bitmap, imageWidth / 3 * 2, imageWidth);
	
					File file = acquirePictureDialog1.getFile(REQUEST_CODE_ALBUM_REALNAME_1, data);
					doUploadImg(file, ImgCategoryEnum.SelfCredentialNo1.getCode() , tagUploadRealName1, AcquirePictureDialog.PictureSource.FromAlbum);
					
					// After the upload has started, the container opens the viewer, so the
					// camera-icon listener is no longer used for this slot.
					relativeLayoutTakePhoto1.setOnClickListener(onImgClickListener);
				} else if (requestCode == REQUEST_CODE_ALBUM_REALNAME_2) {
					bitmap = acquirePictureDialog2.getBitmapByWidth(REQUEST_CODE_ALBUM_REALNAME_2, data, imageWidth);
					ImageUtil.setImgView(ivRealNameImg2, bitmap, imageWidth / 3 * 2, imageWidth);
	
					File file = acquirePictureDialog2.getFile(REQUEST_CODE_ALBUM_REALNAME_2, data);
					doUploadImg(file, ImgCategoryEnum.SelfCredentialNo2.getCode() , tagUploadRealName2, AcquirePictureDialog.PictureSource.FromAlbum);
					
					relativeLayoutTakePhoto2.setOnClickListener(onImgClickListener);
				} else if (requestCode == REQUEST_CODE_CAMERA_REALNAME_1) {
					// 直接获取拍照的原始图片，一般来说能获取到最原始的东西
					bitmap = acquirePictureDialog1.getBitmapByWidth(REQUEST_CODE_CAMERA_REALNAME_1, data, imageWidth);
					File file = acquirePictureDialog1.getFile(REQUEST_CODE_CAMERA_REALNAME_1, data);
					// Only the preview is rotated here; the file that is uploaded is rotated
					// separately in doUploadImg's onBeforeSendingRequest.
					bitmap = ImageUtils.getNormalOrientationForImage(bitmap, file.getPath()); // rotate bitmap according to the file's orientation info
					ImageUtil.setImgView(ivRealNameImg1, bitmap, imageWidth / 3 * 2, imageWidth);
	
					doUploadImg(file, ImgCategoryEnum.SelfCredentialNo1.getCode() , tagUploadRealName1, AcquirePictureDialog.PictureSource.FromCamera);
					
					relativeLayoutTakePhoto1.setOnClickListener(onImgClickListener);
				} else if (requestCode == REQUEST_CODE_CAMERA_REALNAME_2) {
					// 直接获取拍照的原始图片，一般来说能获取到最原始的东西
					bitmap = acquirePictureDialog2.getBitmapByWidth(REQUEST_CODE_CAMERA_REALNAME_2, data, imageWidth);
	
					File file = acquirePictureDialog2.getFile(REQUEST_CODE_CAMERA_REALNAME_2, data);
					bitmap = ImageUtils.getNormalOrientationForImage(bitmap, file.getPath());
					ImageUtil.setImgView(ivRealNameImg2, bitmap, imageWidth / 3 * 2, imageWidth);
	
					doUploadImg(file, ImgCategoryEnum.SelfCredentialNo2.getCode() , tagUploadRealName2, AcquirePictureDialog.PictureSource.FromCamera);
					relativeLayoutTakePhoto2.setOnClickListener(onImgClickListener);
				}
			} catch (Exception e) {
				Log.w(TAG, String.format("onActivityResult failed:%s", e.getMessage()));
			}
		}
	}
}
