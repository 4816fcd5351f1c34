/*
 * Shows the account's personal details. From here the user can log out, open the real-name and
 * mobile-binding screens, or change the profile photo. A static ImageCache, configured once in the
 * static initializer and bound to the app context and disk folder in onCreate, loads the remote
 * photo into a rounded image view. Changing the photo takes two requests. The chosen picture is
 * uploaded first; that upload's success sends the returned path to setuserphoto.htm, and that
 * request's success stores the path locally. The request tags route the shared callbacks
 * doOnBegin, doOnProgress and doOnNetworkSuccess, and filePath carries the path from the first
 * step to the second.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;
import cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst;
import cn.trinea.android.common.util.ImageUtils;

import com.caltetix.BLL.UserService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.activity.StartHelper;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.marsbase.enums.RealNameStateEnum;
import com.caltetix.core.util.BitmapFactoryUtils;
import com.caltetix.core.util.DateUtil;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.core.util.ImageUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.user.User;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.AcquirePictureDialog;
import com.caltetix.view.ConfirmDialog;
import com.caltetix.wap.android.R;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class PersonalInfoActivity extends BaseActivity {

	private static final String TAG = "AccountInfoActivity";
	/**
	 * Replaced by the result of the background load, which may be null.
	 */
	private User user = new User();
	private DBHelper dbHelper;
	private long userId;

	/**
	 * Passed to initData as the cache name and used as the log tag for image load failures.
	 */
	public static final String TAG_CACHE = "image_cache";
	/**
	 * Tags that tell the upload request apart from the set-photo request inside the shared network
	 * callbacks.
	 */
	private static int tagUploadImg = 1;
	private static int tagSetUserPhoto = 2;

	/**
	 * Kept so that onActivityResult can read the picture through the same dialog that launched the
	 * camera or album.
	 */
	private AcquirePictureDialog acquirePictureDialog;
	/**
	 * Holds the preview bitmap; it is recycled once the upload succeeds.
	 */
	private Bitmap bitmap;

	/**
	 * Set from the upload reply and read again when the set-photo request succeeds.
	 */
	private String filePath;

	@ViewById
	Button buttonLogout;

	@ViewById
	ImageView imageViewUserPhoto;

	@ViewById(R.id.picture_upload_progress_bar)
	ProgressBar progressBarPictureUpload;

	@ColorRes(R.color.red)
	int colorRed;

	@StringRes(R.string.personal_info)
	public String personalInfo;

	/**
	 * Static, so one cache and one callback listener serve every instance of this screen.
	 */
	public static final ImageCache IMAGE_CACHE = new ImageCache(128, 512);
	public static final String DEFAULT_CACHE_FOLDER = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "Trinea"
			+ File.separator
			+ "AndroidDemo" + File.separator + "ImageCache";
	static {
		// This listener applies to every image requested through IMAGE_CACHE.
		ImageMemoryCache.OnImageCallbackListener imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {
			@Override
			public void onPreGet(String imageUrl, View view) {
			}

			/**
			 * shows the loaded image rounded, fading it in when it was not
			 * taken from the cache
			 */
			@Override
			public void onGetSuccess(String imageUrl, Bitmap image, View view,
					boolean isInCache) {
				if (view != null && image != null) {
					ImageView imageView = ((ImageView) view);
					imageView.setImageBitmap(ImageUtil.toRoundBitmap(image));
					if (!isInCache) {
						imageView
								.startAnimation(getInAlphaAnimation(2000L));
					}
				}
			}

			@Override
			public void onGetFailed(String imageUrl, Bitmap image, View view,
					FailedReason failedReason) {
				Log.e(TAG_CACHE,
						new StringBuilder(128)
								.append("get image ")
								.append(imageUrl)
								.append(" error, failed type is: ")
								.append(failedReason.getFailedType())
								.append(", failed reason is: ")
								.append(failedReason.getCause().getMessage())
								.toString());
			}

			/**
			 * shows a default image when the image is not in the cache
			 */
			@Override
			public void onGetNotInCache(String imageUrl, View view) {
				if (view != null && view instanceof ImageView) {
					((ImageView) view).setImageResource(R.drawable.trinea);
				}
			}
		};
		IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);
		// When the cache is full, the entries that were used least recently are removed first.
		// Remote reads time out after 10000 ms.
		IMAGE_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<Bitmap>());
		IMAGE_CACHE.setHttpReadTimeOut(10000);
		IMAGE_CACHE.setOpenWaitingQueue(true);
		IMAGE_CACHE.setValidTime(-1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_accountinfo);

		ExitApplication.getInstance().addActivity(this);

		// Each creation rebinds the shared cache to the application context, not the activity, and
		// sets its disk folder under external storage.
		IMAGE_CACHE.initData(getApplicationContext(), TAG_CACHE);
		IMAGE_CACHE.setContext(getApplicationContext());
		IMAGE_CACHE.setCacheFolder(DEFAULT_CACHE_FOLDER);

		dbHelper = getHelper();

		setHeaderTitle(personalInfo);

		userId = getCurrentUserId();

		// This local variable shadows the field, and both are obtained from getHelper().
		DBHelper dbHelper = getHelper();
		getUser(dbHelper, userId);

		ViewGroup.LayoutParams param = buttonLogout.getLayoutParams();
		// Makes the logout button 20 px narrower than the screen; a 1080 px screen gives 1060 px.
		param.width = getScreenWidth() - 20;
		buttonLogout.setLayoutParams(param);
	}

	/**
	 * Queries the database off the UI thread; updateUI is then posted back to the UI thread.
	 */
	@Background
	void getUser(DBHelper dbHelper, long userId) {
		user = UserService.getUserFromDbByUserId(dbHelper, userId);
		updateUI();
	}

	@UiThread
	void updateUI() {
		if (user != null) {
			TextView tvLoginCode = (TextView) findViewById(R.id.textViewLoginCode);
			TextView tvName = (TextView) findViewById(R.id.textViewName);
			TextView tvRegisteTime = (TextView) findViewById(R.id.textViewRegisteTime);
			TextView tvRealNameState = (TextView) findViewById(R.id.textViewRealNameState);
			TextView tvIsRealMobile = (TextView) findViewById(R.id.textViewIsRealMobile);
			TextView tvMobile = (TextView) findViewById(R.id.textViewMobile);

			tvLoginCode.setText(user.getLoginCode());
			tvName.setText(user.getUserName());
			tvRegisteTime.setText(DateUtil.formatDate(user.getCreateTime()));
			// Shows the description of the real-name state code. Any state other than Pass is
			// shown in red.
			tvRealNameState.setText(RealNameStateEnum.fromCode(
					user.getRealNameState()).getDesc());
			if (user.getRealNameState() != RealNameStateEnum.Pass
					.getCode()) {
				tvRealNameState.setTextColor(colorRed);
			}

			// A value of 0 shows "(未绑定)" (unbound) in red and leaves the mobile text unset. Any
			// other value shows "(已绑定)" (bound) and the number formatted by
			// StringUtil.getMobileString.
			if (user.isRealMobile() == 0) {
				tvIsRealMobile.setText("(未绑定)");
				tvIsRealMobile.setTextColor(colorRed);
			} else {
				tvIsRealMobile.setText("(已绑定)");
				tvMobile.setText(StringUtil.getMobileString(user.getMobile()));
			}

			// The photo is fetched only when its path has non-whitespace text. The cache listener
			// rounds it and fades it in when it was not cached.
			if (!StringUtil.isNullOrWhiteSpace(user.getPhoto())) {
				IMAGE_CACHE.get(user.getPhoto(), imageViewUserPhoto);
			}
		}
	}

	@Click(R.id.linearLayoutRealName)
	void toRealName() {
		Intent intent = new Intent(this, RealNameActivity_.class);
		startActivity(intent);
	}

	@Click(R.id.buttonLogout)
	void confirmLogout() {
		// Asks the user to confirm logging out; the cancel button gets a null listener.
		ConfirmDialog send_sms_dlg = ConfirmDialog.create2btnDialog(this,
				R.layout.dialog_confirm, "确定要退出登录吗");
		send_sms_dlg.setOnCancelClick(null);
		send_sms_dlg.setOnOkClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the stored login keys and several other preference groups, then returns
				// to the main activity through StartHelper.
				deleteDataFromSharePreferences("login_wap", "wap");
				deleteDataFromSharePreferences("login_wap", "userId");
				deleteDataFromSharePreferences("rent_house");
				deleteDataFromSharePreferences("rentShop");
				deleteDataFromSharePreferences("rentShop");

				StartHelper.start(PersonalInfoActivity.this,
						StartHelper.MainActivity_ID);
			}
		});
	}

	@Click(R.id.linearLayoutMobile)
	void toBindMobile() {
		Intent intent = new Intent();
		// A bound number opens the rebind screen with the current number; otherwise the first-time
		// binding screen opens.
		if (user.isRealMobile() == 1) {
			intent.setClass(this, RebindMobile1Activity_.class);
			intent.putExtra("mobile", user.getMobile());

		} else {
			intent.setClass(this, BindMobileActivity_.class);
		}
		startActivity(intent);
	}

	@Click(R.id.linearLayoutPhoto)
	void takePic() {
		// request codes: 10 for the camera, 20 for the album
		acquirePictureDialog = AcquirePictureDialog.open(this, 10, 20);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. Any exception is logged, and the upload is skipped.
		if (resultCode == RESULT_OK) {
			try {
				if (requestCode == 20) {
					// The bitmap is scaled to a 50 dp width for the preview only; the file is what
					// gets uploaded.
					bitmap = acquirePictureDialog.getBitmapByWidth(
							20, data,
							convertDpToPixel(50.0F));
					File file = acquirePictureDialog.getFile(
							20, data);
					imageViewUserPhoto.setImageBitmap(ImageUtil
							.toRoundBitmap(bitmap));
					doUploadImg(file,
							ImgCategoryEnum.PersonalPhoto.getCode(),
							tagUploadImg,
							AcquirePictureDialog.PictureSource.FromAlbum);
				} else if (requestCode == 10) {
					File file = acquirePictureDialog.getFile(
							10, data);
					bitmap = acquirePictureDialog.getBitmapByWidth(
							10, data,
							convertDpToPixel(50.0F));
					// Only camera shots are turned to their normal orientation for the preview,
					// using the file's EXIF data.
					bitmap = ImageUtils.getNormalOrientationForImage(bitmap,
							file.getPath());
					imageViewUserPhoto.setImageBitmap(ImageUtil
							.toRoundBitmap(bitmap));
					doUploadImg(file,
							ImgCategoryEnum.PersonalPhoto.getCode(),
							tagUploadImg,
							AcquirePictureDialog.PictureSource.FromCamera);
				}
			} catch (Exception e) {
				Log.w(TAG,
						String.format("onActivityResult failed:%s",
								e.getMessage()));
			}
		}
	}

	/**
	 * Album files are sent unchanged. For camera files, "file" is attached just before sending,
	 * after the EXIF orientation is read. If that read throws IOException, the original file is
	 * attached.
	 */
	private void doUploadImg(final File file, int category, int tag,
			AcquirePictureDialog.PictureSource pictureSource) {
		SuffixHttpHelper httpRequest = null;

		if (pictureSource == AcquirePictureDialog.PictureSource.FromAlbum) {
			httpRequest = new SuffixHttpHelper(this, myHttpLisenter);
			httpRequest.addParam("file", file);
		} else if (pictureSource == AcquirePictureDialog.PictureSource.FromCamera) {
			httpRequest = new SuffixHttpHelper(this, myHttpLisenter) {
				@Override
				public void onBeforeSendingRequest(BaseHttpHelper httpHelper) {
					try {
						ExifInterface exifInterface = new ExifInterface(
								file.getPath());
						int exifOrientation = exifInterface.getAttributeInt(
								ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL);
						// Stays true when no rotation is needed, in which case the captured file
						// is sent as is.
						boolean isHomePhone = true;
						if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90
								|| exifOrientation == ExifInterface.ORIENTATION_ROTATE_180
								|| exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
							isHomePhone = false;
						}

						if (isHomePhone) {
							httpHelper.addParam("file", file);
						} else {
							// upload an upright copy of the rotated photo
							Matrix matrix = new Matrix();
							if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
								matrix.postRotate(90);
							} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
								matrix.postRotate(180);
							} else {
								// Only ROTATE_270 can reach this branch, because isHomePhone is
								// false only for the three rotation values.
								matrix.postRotate(270);
							}
							// The file is decoded with a sample size of 2 before it is rotated.
							int inSampleSize = 2;
							Bitmap b = BitmapFactoryUtils
									.decodeFileWithInSampleSizeOption(
											file.getPath(), inSampleSize);
							// Applies the rotation matrix with filtering, and saves the result to
							// a new file that is uploaded in place of the original.
							Bitmap bb = Bitmap.createBitmap(b, 0, 0,
									b.getWidth(), b.getHeight(), matrix, true);
							File f = ImageUtils.saveBitmapToFile(bb);
							httpHelper.addParam("file", f);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
						httpHelper.addParam("file", file);
					}

				}
			};
		}

		// Both picture sources post to this absolute upload URL, with the user id as owner and the
		// image category code.
		httpRequest.setUrl("https://v4.wap.example/uploader/uploadimg.htm");
		httpRequest.setTag(tag);
		httpRequest.addParam("owner", userId);
		httpRequest.addParam("category", category);
		httpRequest.start();
	}

	@Override
	protected void doOnBegin(BaseHttpHelper httpHelper) {
		// Only the upload request shows the progress bar; the set-photo request leaves it as it
		// is.
		if (httpHelper.getTag() == tagUploadImg) {
			progressBarPictureUpload.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void doOnProgress(BaseHttpHelper httpHelper, Integer[] progress) {
		if (httpHelper.getTag() == tagUploadImg) {
			// progress[0] is taken as the current upload progress value.
			progressBarPictureUpload.setProgress(progress[0]);
		}
	}

	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		try {
			JSONObject responseData = data.getJSONObject("data");
			if (httpHelper.getTag() == tagUploadImg) {
				// After the upload, the server's resultMsg is shown, the returned path is sent in
				// the second request, and the preview bitmap field is recycled.
				filePath = getImgFilePath(responseData);
				showMiddleToast(data.getString("resultMsg"));
				doSetUserPhoto(filePath);
				bitmap.recycle();
			} else if (httpHelper.getTag() == tagSetUserPhoto) {
				// The second step stores the saved path locally and hides the progress bar, ending
				// the flow. If parsing throws, the bar stays visible and the error is only logged.
				UserService.setUserPhotoPath(dbHelper, userId, filePath);
				showMiddleToast("设置头像成功");
				progressBarPictureUpload.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.w(TAG,
					String.format("doOnNetWordSuccess failed:%s",
							e.getMessage()));
		}
	}

	/**
	 * The parameter shadows the field of the same name, and both hold the path taken from the
	 * upload reply.
	 */
	private void doSetUserPhoto(String filePath) {
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this,
				"account/setuserphoto.htm", myHttpLisenter);
		httpRequest.setTag(tagSetUserPhoto);
		httpRequest.addParam("userId", userId);
		httpRequest.addParam("userPhoto", filePath);
		httpRequest.start();
	}

	/**
	 * fade-in animation
	 * 
	 * @param durationMillis
	 * @return
	 */
	public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
		// Fades alpha from 0 (transparent) to 1 (opaque) over the given duration; the image
		// callback uses 2000 ms.
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
		inAlphaAnimation.setDuration(durationMillis);
		return inAlphaAnimation;
	}
}
