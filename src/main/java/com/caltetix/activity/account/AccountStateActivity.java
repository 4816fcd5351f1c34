/*
 * Shows the owner-verification screen: name, ID number and two ID-card photos, along with the
 * verification state read from the local user record. Each photo slot opens a picture dialog, or
 * an image-viewer activity once a photo exists. The dialog result returns through
 * onActivityResult, which previews the picture and uploads it, and FileUploadHttpListener stores
 * the returned path in the user object and the database. Submitting checks the fields and that
 * both stored paths exist, then posts name and number; on success the local state becomes
 * NeedAudit. A shared static image cache loads saved photos, sized from the static imageWidth set
 * in onCreate.
 */
package com.caltetix.activity.account;

import android.app.Activity;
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
import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class AccountStateActivity extends BaseActivity {
	/**
	 * Request codes handed to AcquirePictureDialog: the tens digit picks the source (1 camera, 2
	 * album) and the units digit the photo slot, and onActivityResult dispatches on them.
	 */
	public static final int REQUEST_CODE_CAMERA_REALNAME_1 = 11;
	public static final int REQUEST_CODE_CAMERA_REALNAME_2 = 12;
	public static final int REQUEST_CODE_ALBUM_REALNAME_1 = 21;
	public static final int REQUEST_CODE_ALBUM_REALNAME_2 = 22;
	private static final String TAG = "AccountStateActivity";
	public static final String TAG_CACHE = "image_cache";

	/**
	 * Preview width in pixels, set in onCreate and read by the static cache callback; as a static
	 * int it stays zero until onCreate first runs.
	 */
	private static int imageWidth;
	/**
	 * Upload tags mark which slot a request belongs to; the listener reads them back through
	 * getTag to pick the progress bar and the user field to update.
	 */
	private static int tagUploadAccountStateImg1 = 1;
	private static int tagUploadAccountStateImg2 = 2;
	private static int tagSubmitAccountState = 3;

	/**
	 * Shared by every instance of this screen and configured once in the static block below.
	 */
	public final static ImageCache IMAGE_CACHE = new ImageCache(128, 512);

	public static final String DEFAULT_CACHE_FOLDER = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "Trinea"
			+ File.separator
			+ "AndroidDemo"
			+ File.separator + "ImageCache";

	@ViewById(R.id.id_card_photo_container)
	LinearLayout idCardPhotoContainer;
	
	@ViewById
	public TextView textViewName;
	@ViewById
	public TextView textViewIdCard;
	@ViewById(R.id.text_view_account_state)
	TextView textViewAccountState;
	@ViewById
	RelativeLayout relativeLayoutTakePhoto1;
	@ViewById
	RelativeLayout relativeLayoutTakePhoto2;
	@ViewById(R.id.imageViewRealNamePic1)
	public ImageView ivAccountStateImg1;
	@ViewById(R.id.imageViewRealNamePic2)
	public ImageView ivAccountStateImg2;
	@ViewById(R.id.buttonSummitAccountState)
	public Button buttonSubmit;
	@ViewById(R.id.picture_upload_progress_bar_1)
	ProgressBar progressBarPictureUpload1;
	@ViewById(R.id.picture_upload_progress_bar_2)
	ProgressBar progressBarPictureUpload2;

	private Bitmap bitmap;
	private TextView textView;
	private long loggedUserId;
	private User user;
	/**
	 * Set when an upload starts and cleared when it succeeds or fails; while set, taps on an empty
	 * photo slot are ignored. One flag covers both slots.
	 */
	private boolean isUploading = false;

	private OnCameraIconClickListener onCameraIconClickListener = new OnCameraIconClickListener();
	private OnImgClickListener onImgClickListener = new OnImgClickListener();
	private DBHelper dbHelper;
	/**
	 * Created by the camera-icon listener and read in onActivityResult, so a slot's result can
	 * only be handled after its dialog was opened.
	 */
	private AcquirePictureDialog acquirePictureDialog1;
	private AcquirePictureDialog acquirePictureDialog2;
	static {
		// 设置图片缓存回调处理类
		ImageMemoryCache.OnImageCallbackListener imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {
			@Override
			public void onGetSuccess(String imageUrl, Bitmap loadedImage,
					View view, boolean isInCache) {
				// Sizes each loaded image to imageWidth wide and two thirds as tall using integer
				// division: at imageWidth 270 the height is 270 / 3 * 2 = 180. Only images fetched
				// from the network fade in over 2000 ms; cache hits appear at once.
				if (view != null && loadedImage != null) {
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(loadedImage);
					if (!isInCache) {
						imageView.startAnimation(getInAlphaAnimation(2000));
					}
					ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
					imageParams.width = imageWidth;
					imageParams.height = imageWidth / 3 * 2;
					imageView.setLayoutParams(imageParams);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}

			@Override
			public void onPreGet(String imageUrl, View view) {
			}

			@Override
			public void onGetFailed(String imageUrl, Bitmap loadedImage,
					View view, FailedReason failedReason) {
				Log.e(TAG_CACHE, new StringBuilder(128).append("get image ")
						.append(imageUrl).append(" error, failed type is: ")
						.append(failedReason.getFailedType())
						.append(", failed reason is: ")
						.append(failedReason.getCause().getMessage())
						.toString());
			}

			@Override
			public void onGetNotInCache(String imageUrl, View view) {
				// Shows a placeholder image while the picture is not yet cached.
				if (view != null && view instanceof ImageView) {
					ImageView imageView = (ImageView) view;
					imageView.setImageResource(R.drawable.trinea);
				}
			}
		};
		IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);

		// 设置磁盘缓存满后删除原则
		IMAGE_CACHE
				.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<String>());
		IMAGE_CACHE.setHttpReadTimeOut(10000); // 设置http下载时读取时间
		IMAGE_CACHE.setOpenWaitingQueue(true); // 设置开启等待队列
		IMAGE_CACHE.setValidTime(-1); // 设置缓存有效期
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_state);
        ExitApplication.getInstance().addActivity(this);
		setHeaderTitle("所有人认证");
		// Must be set before updateUI, whose cache loads size the views from it.
		imageWidth = convertDpToPixel(90f);
		loggedUserId = getCurrentUserId();
		dbHelper = getHelper();
		user = UserService.getUserFromDbByUserId(dbHelper, loggedUserId);
		textView = new TextView(this);
		updateUI();
	}
	
	private void doUploadImg(File file, int category, int tag,
			AcquirePictureDialog.PictureSource pictureSource) {
		isUploading = true;
		SuffixHttpHelper httpRequest = null;
		// Album pictures are uploaded as chosen; camera pictures are adjusted just before sending,
		// in the subclass below.
		if (pictureSource == AcquirePictureDialog.PictureSource.FromAlbum) {
			httpRequest = new SuffixHttpHelper(this, new FileUploadHttpListener());
			httpRequest.addParam("file", file);
		} else if (pictureSource == AcquirePictureDialog.PictureSource.FromCamera){
			httpRequest = new SuffixHttpHelper(this, new FileUploadHttpListener()) {
				@Override
				public void onBeforeSendingRequest(BaseHttpHelper httpHelper) {
					try {
						// 按EXIF方向旋转后再上传
						ExifInterface exif = new ExifInterface(file.getPath());
						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						if (orientation == ExifInterface.ORIENTATION_ROTATE_90 
								|| orientation == ExifInterface.ORIENTATION_ROTATE_180
								|| orientation == ExifInterface.ORIENTATION_ROTATE_270 ) {
							Matrix matrix = new Matrix();
							if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
								matrix.postRotate(90f);
							} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
									matrix.postRotate(180F);
							} else {
								matrix.postRotate(270F);
							}
							// Decodes with a sample size of 2, halving each side, then rotates and
							// saves the result to a new file that is sent instead of the original:
							// a 4000x3000 photo tagged ROTATE_90 is sent as 1500x2000.
							Bitmap haha = BitmapFactoryUtils.decodeFileWithInSampleSizeOption(
									file.getPath(), 2);
							Bitmap temp = 
									Bitmap.createBitmap(haha, 0, 0, haha.getWidth(), haha.getHeight(), matrix, true);
							File f = ImageUtils.saveBitmapToFile(temp);
							httpHelper.addParam("file", f);
						} else {
							httpHelper.addParam("file", file);
						}
					} catch (IOException e) {
						e.printStackTrace();
						httpHelper.addParam("file", file);
					}
				}
			};
		}
		httpRequest.setUrl("https://v4.wap.rentapp.example/uploader/uploadimg.htm");
		httpRequest.setTag(tag);
		httpRequest.addParam("owner", loggedUserId);
		// Category is AccountCredentialNo1 or AccountCredentialNo2, chosen per slot in
		// onActivityResult.
		httpRequest.addParam("category", category);
		httpRequest.startParallel();
	}
	@Click(R.id.buttonSummitAccountState)
	protected void submitAccountState(){
		String userName = textViewName.getText().toString();
		// The name must be 2 to 10 characters, each in the range U+0391 to U+FFE5; anything else
		// stops the submit with a toast.
		if(StringUtil.isNullOrWhiteSpace(userName) || !ValidatorUtil.matches("^[\\u0391-\\uFFE5]{2,10}$", userName)){
			showMiddleToast("请输入您的姓名");
			return;
		}
		String credentialNo;
		// A disabled ID field means the stored number is used as is, without checking the field's
		// text.
		if(!textViewIdCard.isEnabled()){
			credentialNo = user.getCredentialNo();
		}else {
			credentialNo = textViewIdCard.getText().toString();
			if(StringUtil.isNullOrWhiteSpace(credentialNo) || !ValidatorUtil.matches("^(\\d{15})|(\\d{17}(\\d|a|A|x|X))$", credentialNo)){
				showMiddleToast("请输入正确的身份号码");
				return;
			}
		}
		// Photo presence is judged from paths saved after a successful upload, not from the
		// previews, so a picture still uploading counts as missing.
		String pic1 = user.getAccountStateImg1();
		String pic2 = user.getAccountStateImg2();
		if(StringUtil.isNullOrWhiteSpace(pic1) || StringUtil.isNullOrWhiteSpace(pic2)){
			showMiddleToast("请上传所有人认证照片");
			return;
		}
		// Only name and number are posted here; the photo paths are not sent with this request.
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this,myHttpLisenter);
		httpRequest.setUrl("https://v4.wap.rentapp.example/account/submitaccountstate.htm");
		httpRequest.addParam("userName", userName);
		httpRequest.addParam("credentialNo", credentialNo);
		httpRequest.start();
	}
	
	private void updateUI() {
		int accountState = user.getAccountState();
		textViewAccountState.setText(RealNameStateEnum.fromCode(accountState).getDesc());
		ViewGroup.LayoutParams param = buttonSubmit.getLayoutParams();
		// Button width is the screen width less 20 pixels.
		param.width = getScreenWidth() - 20;
		buttonSubmit.setLayoutParams(param);
		textViewName.setText(user.getUserName());
		textViewIdCard.setText(user.getCredentialNo());
		// States other than Pass and NeedAudit leave the form editable: a slot with a saved path
		// shows it and opens the viewer, while an empty slot opens the picture dialog.
		if(accountState != RealNameStateEnum.Pass.getCode() && accountState != RealNameStateEnum.NeedAudit.getCode()){
			String temp = user.getAccountStateImg1();
			if (temp != null && !temp.equals("")) { 
				IMAGE_CACHE.get(temp, ivAccountStateImg1); 
				relativeLayoutTakePhoto1.setOnClickListener(onImgClickListener);
			}else {
				relativeLayoutTakePhoto1.setOnClickListener(onCameraIconClickListener);
			}
			temp = user.getAccountStateImg2();
			if (temp != null && !temp.equals("")) { 
				IMAGE_CACHE.get(temp, ivAccountStateImg2); 
				relativeLayoutTakePhoto2.setOnClickListener(onImgClickListener);
			}else {
				relativeLayoutTakePhoto2.setOnClickListener(onCameraIconClickListener);
			}
		}else {
			// Passed or pending review: hide submit, mask the ID number, make both slots view-only
			// and hide the photo container.
			buttonSubmit.setVisibility(View.GONE);
			textViewIdCard.setText(StringUtil.getIdNoStringFirstAndLast(user.getCredentialNo()));
			relativeLayoutTakePhoto1.setOnClickListener(onImgClickListener);
			relativeLayoutTakePhoto2.setOnClickListener(onImgClickListener);
			IMAGE_CACHE.get(user.getAccountStateImg1(), ivAccountStateImg1);
			IMAGE_CACHE.get(user.getAccountStateImg2(), ivAccountStateImg2);
			idCardPhotoContainer.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks are ignored; any exception while reading or uploading a picture is
		// logged, and because the listener swap comes last, the slot then keeps its old listener.
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (requestCode == REQUEST_CODE_ALBUM_REALNAME_1) {
					bitmap = acquirePictureDialog1.getBitmapByWidth(REQUEST_CODE_ALBUM_REALNAME_1, data, imageWidth);
					File file = acquirePictureDialog1.getFile(REQUEST_CODE_ALBUM_REALNAME_1, data);
					ImageUtil.setImgView(ivAccountStateImg1, bitmap,
							imageWidth / 3 * 2, imageWidth);
					
					doUploadImg(file,ImgCategoryEnum.AccountCredentialNo1.getCode(),tagUploadAccountStateImg1, AcquirePictureDialog.PictureSource.FromAlbum);
					// Once an upload starts, tapping the slot opens the viewer; resetUploadSlot
					// switches it back if the upload fails.
					relativeLayoutTakePhoto1.setOnClickListener(onImgClickListener);
				}else if(requestCode == REQUEST_CODE_ALBUM_REALNAME_2){
					bitmap = acquirePictureDialog2.getBitmapByWidth(REQUEST_CODE_ALBUM_REALNAME_2, data, imageWidth);
					File file = acquirePictureDialog2.getFile(REQUEST_CODE_ALBUM_REALNAME_2, data);
					ImageUtil.setImgView(ivAccountStateImg2, bitmap,
							imageWidth / 3 * 2, imageWidth);
					doUploadImg(file,ImgCategoryEnum.AccountCredentialNo2.getCode(),tagUploadAccountStateImg2, AcquirePictureDialog.PictureSource.FromAlbum);
					relativeLayoutTakePhoto2.setOnClickListener(onImgClickListener);
				}else if (requestCode == REQUEST_CODE_CAMERA_REALNAME_1) {
					bitmap = acquirePictureDialog1.getBitmapByWidth(REQUEST_CODE_CAMERA_REALNAME_1, data, imageWidth);
					File file = acquirePictureDialog1.getFile(REQUEST_CODE_CAMERA_REALNAME_1, data);
					// Camera previews are turned upright here; the file itself is rotated
					// separately inside doUploadImg.
					bitmap = ImageUtils.getNormalOrientationForImage(bitmap, file.getPath());
					ImageUtil.setImgView(ivAccountStateImg1, bitmap,
							imageWidth / 3 * 2, imageWidth);
					doUploadImg(file,ImgCategoryEnum.AccountCredentialNo1.getCode(),tagUploadAccountStateImg1, AcquirePictureDialog.PictureSource.FromCamera);
					relativeLayoutTakePhoto1.setOnClickListener(onImgClickListener);
				}else if(requestCode == REQUEST_CODE_CAMERA_REALNAME_2){
					bitmap = acquirePictureDialog2.getBitmapByWidth(REQUEST_CODE_CAMERA_REALNAME_2, data, imageWidth);
					File file = acquirePictureDialog2.getFile(REQUEST_CODE_CAMERA_REALNAME_2, data);
					bitmap = ImageUtils.getNormalOrientationForImage(bitmap, file.getPath());
					ImageUtil.setImgView(ivAccountStateImg2, bitmap,
							imageWidth / 3 * 2, imageWidth);
					doUploadImg(file,ImgCategoryEnum.AccountCredentialNo2.getCode(),tagUploadAccountStateImg2, AcquirePictureDialog.PictureSource.FromCamera);
					relativeLayoutTakePhoto2.setOnClickListener(onImgClickListener);
				}
			} catch (Exception e) {
				Log.w(TAG,String.format("onActivityResult failed:%s", e.getMessage()));
			}
		}
	}

	private class OnCameraIconClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (isUploading) {
				return;
			}
			// Any view other than the first slot is treated as the second.
			if (view == relativeLayoutTakePhoto1) {
				acquirePictureDialog1 = AcquirePictureDialog.open(
						AccountStateActivity.this, REQUEST_CODE_CAMERA_REALNAME_1,
						REQUEST_CODE_ALBUM_REALNAME_1);
			} else {
				acquirePictureDialog2 = AcquirePictureDialog.open(
						AccountStateActivity.this, REQUEST_CODE_CAMERA_REALNAME_2,
						REQUEST_CODE_ALBUM_REALNAME_2);
			}
		}
	}
	
	private class OnImgClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Class<?> c = null;
			if (view == relativeLayoutTakePhoto1) {
				// Picks the viewer activity for the tapped slot.
				c = AccountStateImg1Activity_.class;
			} else if(view == relativeLayoutTakePhoto2) {
				c = AccountStateImg2Activity_.class;
			}
			Intent intent = new Intent();
			intent.setClass(AccountStateActivity.this, c);
			startActivity(intent);
		}
	}

	/**
	 * Fades a view from fully transparent to opaque over the given number of milliseconds.
	 */
	public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
		inAlphaAnimation.setDuration(durationMillis);
		return inAlphaAnimation;
	}

	/**
	 * Hides the slot's progress bar and restores the picture-dialog listener so the user can try
	 * again; unknown tags do nothing.
	 */
	private void resetUploadSlot(int tag) {
		if (tag == tagUploadAccountStateImg1) {
			progressBarPictureUpload1.setVisibility(View.GONE);
			relativeLayoutTakePhoto1.setOnClickListener(onCameraIconClickListener);
		} else if (tag == tagUploadAccountStateImg2) {
			progressBarPictureUpload2.setVisibility(View.GONE);
			relativeLayoutTakePhoto2.setOnClickListener(onCameraIconClickListener);
		}
	}
	
	public class FileUploadHttpListener implements HttpListener {

		@Override
		public void onBegin(BaseHttpHelper httpHelper) {
			int tag = httpHelper.getTag();
			// Shows the progress bar of the slot the request's tag names.
			if(tag == tagUploadAccountStateImg1) {
				progressBarPictureUpload1.setVisibility(View.VISIBLE);
			} else if(tag == tagUploadAccountStateImg2){
				progressBarPictureUpload2.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onProgress(BaseHttpHelper httpHelper, Integer[] progress) {
			int tag = httpHelper.getTag();
			if(tag == tagUploadAccountStateImg1) {
				// Only the first value of the progress array is used.
				progressBarPictureUpload1.setProgress(progress[0]);
			} else if(tag == tagUploadAccountStateImg2){
				progressBarPictureUpload2.setProgress(progress[0]);
			}
		}

		@Override
		public void onSuccess(BaseHttpHelper httpHelper, int statusCode,
				Header[] headers, Object object) {
			// Clears the upload flag and recycles the last preview bitmap, whatever the response.
			isUploading = false;
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			if (statusCode == HttpStatus.SC_OK) {
				JSONObject jsonData = null;
				try {
					jsonData = new JSONObject(object.toString());
					// Reply code 1 means success. Code -1 shows a login prompt, and any other code
					// passes the reply's msg to doOnNetworkError; every non-success code resets
					// the slot first.
					if (jsonData.getInt("code") != 1) {
						resetUploadSlot(httpHelper.getTag());
						if (jsonData.getInt("code") == -1) {
							Toast.makeText(getApplicationContext(), "请先登录再操作",
									Toast.LENGTH_SHORT).show();
							return;
						}
						doOnNetworkError(httpHelper,jsonData.getString("msg"));
						return;
					}
				} catch (JSONException e) {
					Log.w(TAG,String.format("HttpListener onSuccess failed:%s", e.getMessage()));
					return;
				}
				try {
					JSONObject responseData = jsonData.getJSONObject("data");
					// Both database paths are written each time, taking the other slot's value
					// from user, so the stored pair matches the user object.
					String filePath = getImgFilePath(responseData);
					if (httpHelper.getTag() == tagUploadAccountStateImg1) {
						progressBarPictureUpload1.setVisibility(View.GONE);
						user.setAccountStateImg1(filePath);
						UserService.updateAccountStateImgPath(dbHelper, loggedUserId, filePath, user.getAccountStateImg2());
					} else {
						progressBarPictureUpload2.setVisibility(View.GONE);
						user.setAccountStateImg2(filePath);
						UserService.updateAccountStateImgPath(dbHelper, loggedUserId, user.getAccountStateImg1(), filePath);
					}
					showMiddleToast(jsonData.getString("resultMsg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A non-200 status resets the slot and shows the generic network-failure message.
				resetUploadSlot(httpHelper.getTag());
				Toast.makeText(getApplicationContext(),
						R.string.NET_WORK_FAILED, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailed(BaseHttpHelper httpHelper, int errorCode,
				String errorMsg) {
			// Transport failure: clear the flag, reset the slot and recycle the preview.
			isUploading = false;
			resetUploadSlot(httpHelper.getTag());
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}


	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] headers) {
		// Records the pending-review state locally; the tips dialog's OK button closes this
		// screen.
		try {
			UserService.setUserAccountState(this.getHelper(), loggedUserId,
					RealNameStateEnum.NeedAudit.getCode());
			TipsDialog dialog = new TipsDialog(
					this,
					R.layout.dialog_tips,
					"提交成功,请耐心等待客服审核");
			dialog.setOnOkClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
		} catch (Exception e) {
			Log.w(TAG,String.format("doOnNetWordSuccess failed:%s", e.getMessage()));
		}
	}
	
}
