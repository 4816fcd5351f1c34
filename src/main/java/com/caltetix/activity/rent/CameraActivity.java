/*
 * An Android activity that shows a back-camera preview, takes photos, saves each one rotated as a
 * JPEG in a temp directory, shows a square thumbnail strip and uploads every picture. A capture
 * goes takePhoto, then onPictureTaken, which shows the processing dialog. Next is processPicture
 * on a background thread, which writes the file and appends to the list. Last is
 * afterPictureProcessed on the UI thread, which adds the thumbnail and starts the upload. Gallery
 * picks return through onActivityResult and take the same add-and-upload path. The picture list is
 * shared through UploadPictureManager, and its order must match the strip's child views, because
 * removal and delete-button toggling go by index.
 */
package com.caltetix.activity.rent;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.CameraUtils;
import cn.trinea.android.common.util.ImageUtils;
import cn.trinea.android.common.view.CameraPreview;
import cn.trinea.android.common.view.InfoDialog;

import com.caltetix.BLL.RentService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.entity.PictureInfo;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.HttpListener;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.shared.UploadPictureManager;
import com.caltetix.wap.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class CameraActivity extends BaseActivity implements
		Camera.PictureCallback {

	private static final String TAG = "CameraActivity";
	
	/**
	 * Opened in onResume and released and set to null in onPause; takePhoto and the torch calls
	 * use it in between.
	 */
	private Camera mCamera;
	private CameraPreview mCameraPreview;
	private CheckBox mSwitchTorchBtn;
	private boolean isCameraTorchOpen;
	private InfoDialog mInfoDialog;
	private LayoutInflater mInflater;
	private HorizontalScrollView mActualHorizScrollView;
	private LinearLayout mHorizontalScrollView;
	/**
	 * Tracks whether the delete buttons are showing, so the show and hide loops run only when the
	 * state actually changes.
	 */
	private boolean deleteImageVisible = false;
	private View.OnLongClickListener onPictureItemLongClickListener;
	private View.OnClickListener onRemovePictureClickListener;
	/**
	 * Destination for captured JPEGs; onCreate creates it when it is missing.
	 */
	private final static String imagesDir = "/sdcard/temp";
	/**
	 * Shared list from UploadPictureManager; entry i corresponds to child view i of
	 * mHorizontalScrollView.
	 */
	private List<PictureInfo> pictureInfoList;
	@ViewById(R.id.textview_header)
	TextView textViewHeader;

	private int distBetweenImageView;
	private int imageViewWidth;
	private Long userId;

	/**
	 * Sent as the "category" parameter of every upload; it is 0 when the intent carries no
	 * "upload_type".
	 */
	private int uploadType;
	private DBHelper dbHelper;

	/**
	 * Zero when the intent has no "orderId"; uploadImage then uses userId as the owner instead.
	 */
	private long orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		File destDir = new File(imagesDir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		distBetweenImageView = convertDpToPixel(8);
		int marginFrame = convertDpToPixel(10);
		// Fits five square thumbnails with four gaps between the frame margins: if 10 dp is 30 px
		// and 8 dp is 24 px on a 1080 px screen, (1080 - 60 - 96) / 5 = 184 px after integer
		// division.
		imageViewWidth = (getScreenWidth() - 2 * marginFrame - 4 * distBetweenImageView) / 5;
		userId = this.getCurrentUserId();
		dbHelper = getHelper();
		Intent intent = getIntent();
		this.orderId = intent.getLongExtra("orderId", 0);
		String head = intent.getStringExtra("header");
		textViewHeader.setText(head);
		uploadType = intent.getIntExtra("upload_type", 0);
		mActualHorizScrollView = (HorizontalScrollView) findViewById(R.id.actual_horizontal_scroll_view);
		mCameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
		mHorizontalScrollView = (LinearLayout) findViewById(R.id.picture_list);
		mSwitchTorchBtn = (CheckBox) findViewById(R.id.switch_torch_btn);
		// LayoutTransition exists only from Honeycomb on, so older devices add thumbnails without
		// animation or auto-scroll.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			LayoutTransition mTransitioner = new LayoutTransition();
			mTransitioner.addTransitionListener(new LayoutTransition.TransitionListener() {
				@Override
				public void startTransition(LayoutTransition transition,
						ViewGroup container, View view, int transitionType) {
				}

				@Override
				public void endTransition(LayoutTransition transition,
						ViewGroup container, View view, int transitionType) {
					// Type 2 is LayoutTransition.APPEARING, so the strip scrolls to its right end
					// once a newly added thumbnail has finished appearing.
					if (transitionType == 2) {
						mActualHorizScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
					}
				}
			});
			mHorizontalScrollView.setLayoutTransition(mTransitioner);
		}

		mSwitchTorchBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					/**
					 * Callback when camera torch's checkbox state is changed:
					 * hides the delete buttons and switches the torch to
					 * match the checkbox.
					 * 
					 * @param isChecked
					 */
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						hideAllDeleteImage();
						switchCameraTorch(isChecked);
					}
				});

		mInfoDialog = new InfoDialog(this, R.layout.dialog_processing, false);
		mInfoDialog.setPositionRelativeToTop(0.2F);

		// A long press on any thumbnail reveals the delete buttons on all of them.
		onPictureItemLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showAllDeleteImage();
				return true;
			}
		};
		// The delete button's tag is its PictureInfo; because list order matches view order, the
		// same index removes both the entry and its thumbnail.
		onRemovePictureClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PictureInfo info = (PictureInfo) v.getTag();
				int indexToRemove = pictureInfoList.indexOf(info);
				pictureInfoList.remove(indexToRemove);
				mHorizontalScrollView.removeViewAt(indexToRemove);
			}
		};
		pictureInfoList = UploadPictureManager.getInstance()
				.getPictureInfoList();
		mInflater = LayoutInflater.from(this);
		initPictureListView();
	}

	private void showAllDeleteImage() {
		if (deleteImageVisible) {
			return;
		}
		// Relies on each list entry having a child view at the same index in the strip.
		for (int i = 0; i < pictureInfoList.size(); i++) {
			View view = mHorizontalScrollView.getChildAt(i).findViewById(
					R.id.btn_delete_picture);
			view.setVisibility(View.VISIBLE);
		}
		deleteImageVisible = true;
	}

	private void hideAllDeleteImage() {
		if (!deleteImageVisible) {
			return;
		}
		for (int i = 0; i < pictureInfoList.size(); i++) {
			View view = mHorizontalScrollView.getChildAt(i).findViewById(
					R.id.btn_delete_picture);
			view.setVisibility(View.GONE);
		}
		deleteImageVisible = false;
	}

	/**
	 * Tapping the surrounding layout dismisses the delete buttons.
	 */
	@Click(R.id.ll)
	void onGlobalClick() {
		hideAllDeleteImage();
	}

	private void initPictureListView() {
		for (int i = 0; i < pictureInfoList.size(); i++) {
			PictureInfo pictureInfo = pictureInfoList.get(i);
			addPictureToListView(pictureInfo, i);
		}
	}

	private ProgressBar addPictureToListView(
			final PictureInfo pictureInfo, final int index) {
		Bitmap bm = pictureInfo.getBitmap();
		return addPictureToListView(bm, pictureInfo, index);
	}

	/**
	 * Builds one thumbnail item whose index is the position it will take; the bitmap is stretched
	 * to an imageViewWidth square without filtering, and the progress bar is returned so the
	 * upload listener can drive it.
	 */
	private ProgressBar addPictureToListView(Bitmap bm,
			final PictureInfo pictureInfo, final int index) {
		View viewChild = mInflater.inflate(R.layout.item_picture_list, null);
		viewChild
				.setOnLongClickListener(onPictureItemLongClickListener);
		ImageView imageView = (ImageView) viewChild
				.findViewById(R.id.imageViewUploadImg);
		if (bm != null) {
			bm = Bitmap.createScaledBitmap(bm, imageViewWidth, imageViewWidth, false);
			imageView.setImageBitmap(bm);
		}
		View deleteButton = viewChild
				.findViewById(R.id.btn_delete_picture);
		deleteButton.setOnClickListener(onRemovePictureClickListener);
		deleteButton.setTag(pictureInfo);
		// Only the previous item gets a right margin, so gaps appear between thumbnails and never
		// after the last. For example, adding index 3 gives child 2 a right margin of
		// distBetweenImageView.
		if (index > 0) {
			View prev = mHorizontalScrollView.getChildAt(index - 1);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) prev.getLayoutParams();
			params.setMargins(0, 0, distBetweenImageView, 0);
			prev.setLayoutParams(params);
		}
		ProgressBar prgressBar = (ProgressBar) viewChild.findViewById(R.id.picture_upload_progress_bar);
		mHorizontalScrollView.addView(viewChild);
		return prgressBar;
	}

	@Click(R.id.btn_take_photo)
	void takePhoto() {
		hideAllDeleteImage();
		// Caps the list at ten pictures; a toast reports the limit instead of capturing.
		if(pictureInfoList.size()>=10){
			showMiddleToast("最多可上传10张图片");
		}else{
			// Only the JPEG callback is supplied; the shutter and raw callbacks are null.
			mCamera.takePicture(null, null, this);
		}
	}

	@Click(R.id.btn_finish_taking_photo)
	void finishChoosingPhoto() {
		finish();
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The dialog stays up until afterPictureProcessed or afterPictureFailed hides it.
		mInfoDialog.show();
		processPicture(data);
		// The camera stops its preview after takePicture, so it is restarted here while processing
		// continues in the background.
		camera.startPreview();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Create an instance of Camera
		hideAllDeleteImage();
		// The camera is reopened on every resume because onPause releases it. Setting the checkbox
		// fires its listener when the state changes, which re-applies that torch state.
		mCamera = CameraUtils.openBackFacingCamera();
		isCameraTorchOpen = CameraUtils.isCameraTorchOpen(mCamera);
		mSwitchTorchBtn.setChecked(isCameraTorchOpen);
		CameraUtils.changeRotationForSavingFile(this, mCamera);
		// fix the rotation of screen to portrait for preview;
		mCamera.setDisplayOrientation(90);
		mCameraPreview.setCamera(mCamera);
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}


	/**
	 * Keeps isCameraTorchOpen in step with the checkbox; mCamera must already be open.
	 */
	public void switchCameraTorch(boolean isChecked) {
		if (isChecked == false) {
			CameraUtils.closeCameraTorch(mCamera);
			isCameraTorchOpen = false;
		} else {
			CameraUtils.openCameraTorch(mCamera);
			isCameraTorchOpen = true;
		}
	}

	/**
	 * Runs off the UI thread and names the file from the current millisecond. It decodes the full
	 * image, rotates it 90 degrees, writes it at JPEG quality 70, then keeps only a
	 * thumbnail-sized copy in memory. Any exception, including a decode or write failure, goes to
	 * afterPictureFailed so the dialog is dismissed.
	 */
	@Background
	public void processPicture(byte[] data) {
		String filename = imagesDir + "/"
				+ System.currentTimeMillis() + ".jpg";
		try {
			File pictureFile = new File(filename);
			FileOutputStream fos = new FileOutputStream(pictureFile);

			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			fos.close();
			PictureInfo info = new PictureInfo(filename);
			bitmap = Bitmap.createScaledBitmap(bitmap, imageViewWidth, imageViewWidth, false);
			info.setBitmap(bitmap);
			// The append happens before afterPictureProcessed, which depends on the new entry
			// already being last.
			pictureInfoList.add(info);
			afterPictureProcessed(bitmap, info);
		} catch (Exception error) {
			Log.e(TAG, "保存图片失败");
			afterPictureFailed();
		}
	}

	/** Hides the dialog that onPictureTaken showed, when the picture could not be kept. */
	@UiThread
	public void afterPictureFailed() {
		mInfoDialog.hide();
		showMiddleToast("保存图片失败");
	}

	@UiThread
	public void afterPictureProcessed(Bitmap bitmap,
			PictureInfo pictureInfo) {
		// size() - 1 is the index of the entry processPicture just appended.
		ProgressBar progressBar = addPictureToListView(bitmap, pictureInfo, pictureInfoList.size()-1);
		uploadImage(pictureInfo, progressBar, uploadType);
		mInfoDialog.hide();
	}

	/**
	 * Binds one upload to its PictureInfo and progress bar; the bar shows at onBegin, follows
	 * progress[0] and hides only after a successful response.
	 */
	public class FileUploadHttpListener implements HttpListener{
	
		private PictureInfo pictureInfo;
		private ProgressBar progressBar;


		public FileUploadHttpListener(PictureInfo pictureInfo, ProgressBar progressBar) {
			super();
			this.pictureInfo = pictureInfo;
			this.progressBar = progressBar;
		}

		@Override
		public void onBegin(BaseHttpHelper httpHelper) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onProgress(BaseHttpHelper httpHelper, Integer[] progress) {
			progressBar.setProgress(progress[0]);
		}

		@Override
		public void onSuccess(BaseHttpHelper httpHelper, int code,
				Header[] arg2, Object data) {
			// HTTP 200 still needs a body "code" of 1. A code of -1 shows a login toast, other
			// codes go to doOnNetworkError with "msg", and unparsable JSON is logged and dropped.
			if(code == 200){
				JSONObject body = null;
				try {
					body = new JSONObject(data.toString());
					if (body.getInt("code") != 1) {
						if (body.getInt("code") == -1) {
							Toast.makeText(getApplicationContext(),
									"请先登录再操作",
									Toast.LENGTH_SHORT).show();
						} else {
							doOnNetworkError(httpHelper, body.getString("msg"));
						}
						return;
					}
				} catch (JSONException e) {
					Log.w(TAG,String.format("HttpListener onSuccess failed:%s", e.getMessage()));
						return;
				}
				JSONObject resultData;
				try {
					resultData = body
							.getJSONObject("data");
					// The server's fileId becomes the picture's id, and the returned record is
					// saved through RentService.
					int id = resultData.getInt("fileId");
					pictureInfo.setId(id);
					progressBar.setVisibility(View.GONE);
					RentService.saveOrderImgToDb(dbHelper, resultData);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else{
				// Any HTTP status other than 200 only shows the network-failure toast; the
				// progress bar stays visible.
				Toast.makeText(getApplicationContext(), R.string.NET_WORK_FAILED, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailed(BaseHttpHelper httpHelper, int code, String errMsg) {
			Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
		}
	
	}
	
	/**
	 * Sends owner, category and the file to the upload endpoint with a timeout of 30. The owner is
	 * orderId when it is positive and userId otherwise.
	 */
	public void uploadImage(final PictureInfo pictureInfo, final ProgressBar pb, final int imgCategory) {
		String url = "https://v4.wap.rentapp.example/uploader/uploadimg.htm";
		String filename = pictureInfo.getFilename();
		File file = new File(filename);
		FileUploadHttpListener listener = new FileUploadHttpListener(pictureInfo, pb);
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, listener);
		httpRequest.setUrl(url);
		httpRequest.addParam("owner",this.orderId > 0 ? this.orderId : userId);
		httpRequest.addParam("category", imgCategory);
		httpRequest.addParam("file", file);
		httpRequest.setTimeout(30);
		httpRequest.startParallel();
	}

	@Click(R.id.btn_open_gallery)
	public void openPhotoGallery() {
		Intent intent = new Intent();
		intent.setClass(this, PhotoGalleryActivity_.class);
		// The gallery receives how many pictures are already chosen; request code 1 is matched in
		// onActivityResult.
		intent.putExtra("selectedCount", pictureInfoList.size());
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Accepts only request 1 with RESULT_OK and a non-zero "size". The paths arrive in the
        // "list" extra.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
        	int size = intent.getIntExtra("size", 0);
        	if(size!=0){
        		ArrayList<String> imgPaths = intent.getStringArrayListExtra("list");
        		// New thumbnails continue after the existing ones. For example, with 3 pictures
        		// already listed, two picks take indexes 3 and 4.
        		int index = pictureInfoList.size();
        		for(String imgPath:imgPaths){
        			PictureInfo info = new PictureInfo(imgPath);
        			// The first decode reads only the bounds so that the sample size can be chosen
        			// for about 100x100. The second decode then loads the downsampled bitmap.
        			BitmapFactory.Options options = new BitmapFactory.Options();
        		    options.inJustDecodeBounds = true;
        			BitmapFactory.decodeFile(imgPath, options);
        			options.inSampleSize = ImageUtils.calculateInSampleSize(options, 100, 100);
        			options.inJustDecodeBounds = false;
        			Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        			info.setBitmap(bitmap);
        			// Here the view is added and the upload started before the entry joins the
        			// list, so index is tracked separately rather than read from size().
        			ProgressBar progressBar = addPictureToListView(info, index++);
        			uploadImage(info, progressBar, uploadType);
        			pictureInfoList.add(info);
        		}
        		mActualHorizScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        	}
        }
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject result, Header[] headers) {
		try {
			JSONObject jsonData = result.getJSONObject("data");
			RentService.saveOrderImgToDb(dbHelper, jsonData);
			Toast.makeText(getApplicationContext(), result.getString("resultMsg"), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.w(TAG, String.format("doOnNetWordSuccess failed:%s", e.getMessage()));
		}
	}
	
	@SuppressWarnings("unused")
	private void saveImageOrientation(String path) {
		ExifInterface exif = null;
		
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
	        e.printStackTrace();
		}
		
		if (exif != null) {
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(getScreenOrientation()));
            try {
				exif.saveAttributes();
			} catch (IOException e) {
	            e.printStackTrace();
			}
        }
	}
	
	/**
	 * Combines the display rotation with camera 0's sensor orientation into an EXIF orientation
	 * constant.
	 */
	private int getScreenOrientation() {
	    int rotation = getWindowManager().getDefaultDisplay().getRotation();
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    Camera.CameraInfo info = new Camera.CameraInfo();
	    Camera.getCameraInfo(0, info);
	    int orientation = 0;
	    // display rotation in degrees
	    switch(rotation) {
	        case Surface.ROTATION_0:
	            orientation = 0;
	            break;
	        case Surface.ROTATION_90:
	            orientation = 90;
	            break;
	        case Surface.ROTATION_180:
	            orientation = 180;
	            break;
	        case Surface.ROTATION_270:
	            orientation = 270;
	            break;
	        default:
	            break;
	    }
	    int result;
	    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	        // Front camera: sensor 270 and display 90 give (270 + 90) % 360 = 0, and mirroring
	        // keeps (360 - 0) % 360 = 0, which is ORIENTATION_NORMAL.
	        result = (info.orientation + orientation) % 360;
	        // compensate for the front camera's mirroring
	        result = (360 - result) % 360;
	    } else {
	        // Back camera: sensor 90 and display 0 give (90 - 0 + 360) % 360 = 90, which is
	        // ORIENTATION_ROTATE_90. Adding 360 keeps the result non-negative before the modulo.
	        result = (info.orientation - orientation + 360) % 360;
	    }
	    // map the picture rotation to its EXIF orientation value
	    switch(result) {
	        case 0:
	            orientation = ExifInterface.ORIENTATION_NORMAL;
	            break;
	        case 90:
	            orientation = ExifInterface.ORIENTATION_ROTATE_90;
	            break;
	        case 180:
	            orientation = ExifInterface.ORIENTATION_ROTATE_180;
	            break;
	        case 270:
	            orientation = ExifInterface.ORIENTATION_ROTATE_270;
	            break;
	        // Any result that is not a multiple of 90 is logged and mapped to
	        // ORIENTATION_UNDEFINED.
	        default:
	            Log.e("PHOTO", "Unknown screen orientation. Defaulting to portrait.");
	            orientation = ExifInterface.ORIENTATION_UNDEFINED;
	            break;
	    }

	    return orientation;
	}
}
