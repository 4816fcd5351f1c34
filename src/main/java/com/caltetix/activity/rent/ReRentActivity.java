/*
 * Runs the screen for renewing a rental order. It loads the previous rent record for the order id
 * passed in the intent and proposes a new term that starts the day after the old one ended and
 * lasts the same number of months. It lets the user gather contract photos in a grid of square
 * tiles. The photo list is handed to UploadPictureManager and the grid is rebuilt from it on every
 * resume, so the grid shows whatever the list holds when the screen returns. Long-press shows
 * delete icons and tapping the container hides them. The pay-detail button saves the term and
 * photo ids under an order-specific preference name, then opens the payment screen.
 */
package com.caltetix.activity.rent;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.activity.CameraActivityPurpose;
import com.caltetix.activity.StartHelper;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.marsbase.utils.CalendarDateUtil;
import com.caltetix.core.util.DateUtil;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.core.util.ImageUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.RentRecord;
import com.caltetix.entity.PictureInfo;
import com.caltetix.shared.UploadPictureManager;
import com.caltetix.wap.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ReRentActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static String TAG = "ReRentActivity";
	
	private static int imageViewWidth;
	private static int quarterScreenWidth;
	private int distBetweenImageView; 
	
	private LayoutInflater mInflater;
	/**
	 * Starts at 12, but onCreate replaces it with the length in months of the previous term.
	 */
	private int rentMonths = 12;
	private Calendar rentBegin = Calendar.getInstance();   
	@ViewById GridLayout gridViewPhotos;
	@ViewById RelativeLayout relativeLayoutTakePhoto;
	@ViewById TextView textViewRentCount;
	@ViewById TextView textViewRentDate;
	
	/**
	 * Backs the grid; picture tiles are always the grid's first children, in list order, which
	 * removal and the delete-icon loops depend on.
	 */
	private List<PictureInfo> pictureInfoList = new ArrayList<PictureInfo>();
	/**
	 * Guards the show and hide methods so a repeated call does nothing.
	 */
	private boolean deleteImageVisible = false;
	
	private boolean isAllowReRent;
	private long orderId;
	/**
	 * Preference namespace, derived from orderId, under which toPayDetail stores the renewal
	 * choices.
	 */
	private String cookieName;

	private DBHelper dbHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_rerent);
		ExitApplication.getInstance().addActivity(this);

		Intent intent = this.getIntent();
		dbHelper = this.getHelper();
		setHeaderTitle("续租");
		
		// A missing extra yields 0, which is then used for both the lookup and the preference
		// name.
		orderId = intent.getLongExtra("refferOrderId", 0);
		cookieName = getReRentOrderCookieName(orderId);
    	
    	RentRecord rentRecord = RentService.getRentRecordByOrderId(dbHelper,orderId);
    	
    	// The new term begins one day after the previous end date; formatting and parsing back
    	// keeps only what formatDate writes.
    	rentBegin = CalendarDateUtil.fromString(CalendarDateUtil.formatDate(DateUtil.addDays(rentRecord.getRentEndDate(), 1)));
    	// Reuses the previous term's length, measured from its begin date to its end date, as the
    	// default renewal length.
    	rentMonths = DateUtil.distanceMonth(rentRecord.getRentBeginDate(), rentRecord.getRentEndDate());
    	
    	this.setRentData(rentMonths,rentBegin);
		
		// Adding and removing tiles is animated only where LayoutTransition exists, from API 11
		// on.
		if (Build.VERSION.SDK_INT >= 11) {
			LayoutTransition mTransitioner = new LayoutTransition();
			gridViewPhotos.setLayoutTransition(mTransitioner);
        } 
		
		// Each tile is a square a quarter of the screen wide; a 1080 px screen gives 270 px tiles.
		quarterScreenWidth = getScreenWidth() / 4;
		
		onPictureItemLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showAllDeleteImage();
				return true;
			}
		};
		
		onAddPictureListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands over the current list before opening the camera, so the upload manager and
				// this screen work on the same list.
				UploadPictureManager.getInstance().setPictureInfoList(pictureInfoList);
				goToCameraActivity();
			}
		};
		
		onRemovePictureClickListener = new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The count before removal decides which layout fix-up follows.
				int oriPictureCount = pictureInfoList.size();
				
				PictureInfo pictureInfo = (PictureInfo) v.getTag();	
				// The list index equals the grid child index, because picture tiles are added
				// before the add tile.
				int pictureIndex = pictureInfoList.indexOf(pictureInfo);
				
				pictureInfoList.remove(pictureIndex);
				gridViewPhotos.removeViewAt(pictureIndex);
				
				// With 10 pictures the grid had no add tile, so dropping to 9 appends one. With 1
				// picture the list is now empty, so the grid gives way to the take-photo panel.
				if (oriPictureCount == 10) {
					//还原成图确认页面，需要添加上“添加照片”的按钮
					showAddPictureBtn(oriPictureCount - 1);
				} else if (oriPictureCount == 1) {
					gridViewPhotos.setVisibility(View.GONE);
					relativeLayoutTakePhoto.setVisibility(View.VISIBLE);
				}
			}
			
		};
		
		showImageClickListener = new ShowImageClickListener();
		
		mInflater = LayoutInflater.from(this);
	}
	
	@UiThread 
	void initGridLayout() {
		UploadPictureManager.getInstance().setPictureInfoList(pictureInfoList);

		final int pictureCount = pictureInfoList.size();

		// With no pictures, only the take-photo panel is shown and the grid is left as it was.
		if (0 == pictureCount) {
			relativeLayoutTakePhoto.setVisibility(View.VISIBLE);
			gridViewPhotos.setVisibility(View.GONE);
			
			return;
		} 
		
		relativeLayoutTakePhoto.setVisibility(View.GONE);
		gridViewPhotos.setVisibility(View.VISIBLE);
		// Rebuilding from scratch resets every tile, so the delete-icon flag is cleared to match.
		gridViewPhotos.removeAllViews();
		
		deleteImageVisible = false;

		int pictureIndex = 0;
		
		for (; pictureIndex < pictureCount; pictureIndex++) {
			PictureInfo pictureInfo = pictureInfoList.get(pictureIndex);
 
			View stub = mInflater.inflate(R.layout.item_upload_picture, null);			

			GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
			layoutParams.width = quarterScreenWidth;
			layoutParams.height = quarterScreenWidth;

			stub.setLayoutParams(layoutParams);
			stub.setTag(pictureInfo);
			// A tap opens the stored image; a long-press reveals delete icons on all tiles.
			stub.setOnClickListener(showImageClickListener);
			stub.setOnLongClickListener(onPictureItemLongClickListener);
			
			ImageView imageView = (ImageView) stub.findViewById(R.id.imageViewUploadImg);
			Bitmap bitmap = pictureInfo.getBitmap();
			if (null != bitmap) {
				imageView.setImageBitmap(bitmap);
			}

			View relativeLayoutDeleteImg = stub.findViewById(R.id.relativeLayoutDeleteImg);
			// The delete view carries the same PictureInfo tag, so the remove listener can find
			// the entry in the list.
			relativeLayoutDeleteImg.setTag(pictureInfo);
			relativeLayoutDeleteImg.setOnClickListener(onRemovePictureClickListener);

			gridViewPhotos.addView(stub);
		}
		
		// The add tile appears only below 10 pictures, which caps the grid at 10 photos.
		if (pictureCount < 10) {
			showAddPictureBtn(pictureIndex);
		}
	}
	
	@Click(R.id.relativeLayoutTakePhoto)
	void takePhoto() {
		goToCameraActivity();
	}
	
	/**
	 * Any tap on the container hides the delete icons that a long-press revealed.
	 */
	@Click(R.id.activity_rent_container)
	public void onGlobalClick() {
		hideAllDeleteImage();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The grid is rebuilt on each resume, including the return from the camera screen.
		initGridLayout();
	}
	
	private View.OnClickListener onAddPictureListener;
	private View.OnLongClickListener onPictureItemLongClickListener;
	private View.OnClickListener onRemovePictureClickListener;
	private View.OnClickListener showImageClickListener;

	private void goToCameraActivity() {
		Intent intent = new Intent();
		intent.setClass(ReRentActivity.this, CameraActivity_.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("header", "合同");
		intent.putExtra("purpose", CameraActivityPurpose.UploadContract);
		intent.putExtra("upload_type", ImgCategoryEnum.RentContract.getCode());
		startActivity(intent);
	}

	private void showAddPictureBtn(int pictureIndex) {
		View stub = mInflater.inflate(R.layout.item_add_photo, null);
		
		GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
		layoutParams.width = quarterScreenWidth;
		layoutParams.height = quarterScreenWidth;

		stub.setLayoutParams(layoutParams);
		stub.setOnClickListener(onAddPictureListener);

		gridViewPhotos.addView(stub);
	}
	
	private void showAllDeleteImage() {
		if (deleteImageVisible) {
			return;
		} else {
			// Loops only over the picture count, so the trailing add tile, which has no delete
			// view, is skipped.
			for (int i = 0; i < pictureInfoList.size(); i++) {
				View view = gridViewPhotos.getChildAt(i);
				view.findViewById(R.id.relativeLayoutDeleteImg).setVisibility(View.VISIBLE);
			}

			deleteImageVisible = true;
		}
	}
	
	private void hideAllDeleteImage() {
		if (deleteImageVisible) {
			for (int i = 0; i < pictureInfoList.size(); i++) {
				View view = gridViewPhotos.getChildAt(i);
				view.findViewById(R.id.relativeLayoutDeleteImg).setVisibility(View.GONE);
			}
			
			deleteImageVisible = false;
		} else {
			return;
		}
	}

	private class ShowImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			PictureInfo pictureInfo = (PictureInfo) v.getTag();
			Integer imgId = pictureInfo.getId();
			
			// A picture without a database id yet does nothing when tapped.
			if (imgId != null) {
				String filePath = RentService.getOrderImgFilePathFromDb(dbHelper, imgId);
				String url = ImageUtil.getBigImgPath(filePath);
				Bundle params = new Bundle();
				params.putString("url", url);
				StartHelper.start(ReRentActivity.this, StartHelper.ShowImageActivity_ID, params);
			} 
		}
	}
	/**
	 * The stored image ids become the contract images for the renewal; any picture still missing
	 * an id blocks the step.
	 */
	@Click(R.id.textViewToPayDetail)
	void toPayDetail() {

		List<Integer> imgIdList = new ArrayList<Integer>();
		for (int i=0; i< pictureInfoList.size();i++) {
			PictureInfo item = pictureInfoList.get(i);
			Integer imgId = item.getId();
			// One unsaved picture aborts the whole step before anything is written.
			if (imgId == null) {
				showMiddleToast("上传图片失败，请重新上传");
				return;
			}
			// Duplicate ids are dropped so each image is recorded once.
			if (!imgIdList.contains(imgId)) {
				imgIdList.add(imgId);
			}
		}
		
		// Stores the term length, start date, a contract flag and image ids under the
		// order-specific name before the pay screen starts.
		saveDataToSharePreferences(cookieName,"rent_count",rentMonths);
		saveDataToSharePreferences(cookieName,"rent_begin_date",CalendarDateUtil.formatDate(rentBegin));
		saveDataToSharePreferences(cookieName,"has_contract",1);
		saveDataToSharePreferences(cookieName,"order_img",imgIdList);
		
		Intent intent = new Intent(this,PayDetailActivity_.class);
		intent.putExtra("refferOrderId", orderId);
		intent.putExtra("rentMonths", rentMonths);
		intent.putExtra("rentBegin", CalendarDateUtil.formatDate(rentBegin));
		startActivity(intent);
	}
	
	@UiThread
	void setRentData(int rentMonth,Calendar rentBegin) {
		// Shows the term length in months and the formatted start date passed in.
		textViewRentCount.setText(String.valueOf(rentMonth) + "个月");
		textViewRentDate.setText("从 " + CalendarDateUtil.formatDate(rentBegin) + "开始");
	}
}
