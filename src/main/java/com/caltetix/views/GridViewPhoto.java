/*
 * Shows the current contract's images as tiles in a GridLayout, reading them from
 * ZFBApplication.mContractInfo and choosing the rent-contract list or the house list by
 * imageCategory. initGridViewPhoto must run first: it stores the inflater, sizes and listeners,
 * builds one tile per image tagged with its list index, then adds an add tile while fewer than 8
 * images exist. Tapping a tile opens ShowPictureActivity_ and a long press reveals every delete
 * badge. A badge posts a delete request whose success reports the index through
 * OnDeleteImgListener and re-tags the remaining tiles. Image tiles are expected to be the first
 * children, since several loops index children by list position.
 */
package com.caltetix.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.caltetix.activitys.ShowPictureActivity_;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.ContractHouseImg;
import com.caltetix.marsbase.entitys.ContractImg;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.PhoneUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;

import java.util.HashMap;

/**
 * <p>合同图片显示页的gridview photo</p>
 * 
 */
public class GridViewPhoto extends GridLayout {

	private static final String TAG = "GridViewPhoto";
	
	/**
	 * Passed to the image loader as the maximum decode size, separate from the tile size given to
	 * initGridViewPhoto.
	 */
	public static final int IMAGE_WIDTH = 150;
	public static final int IMAGE_HEIGHT = 150;
	private Context context;

	private LayoutInflater mInflater;
	private int imgWidth; // 图片的宽
	private int imgHeight; // 图片的高
	/**
	 * Editable grids are made rowCount tiles tall.
	 */
	private static final int rowCount = 2;

	/**
	 * Becomes false when no add listener is given. Read-only grids then get no long press and no
	 * add tile, and keep their layout height.
	 */
	private boolean isEdit = true; // 图片编辑

	private int imageCategory; // 图片种类 房源契约图或图片本页图
	/**
	 * Taken once in initGridViewPhoto; later checks call getImgListSize for the live count.
	 */
	private int imgListSize; // 图片数目 （<=>8）

	/**
	 * Tracks whether delete badges are shown, so showing and hiding only loop when the state
	 * actually changes.
	 */
	private boolean isShowAllDeleteImages = false;

	private View.OnClickListener onAddPictureListener;
	private View.OnClickListener onShowPictureListener;
	private View.OnLongClickListener onLongClickPictureListener;
	private View.OnClickListener onDeletePictureListener;

	private ImageLoader.ImageListener imageListener;
	private OnDeleteImgListener onDeleteImgListener;

	private ProgressDialog progressDialog;
	
	public GridViewPhoto(Context context) {
		this(context,null);
	}
	
	public GridViewPhoto(Context cxt, AttributeSet attrs) {
		super(cxt,attrs);
		this.context = cxt;
		progressDialog = new ProgressDialog(cxt);
		// Animates tiles as they are added or removed.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			LayoutTransition mTransitioner = new LayoutTransition();
			setLayoutTransition(mTransitioner);
		}
		
	}

	public interface OnDeleteImgListener {

		void onDelete(int position);
	}

	/**
	 * <p>初始化照片gridview</p>
	 * 
	 * @param LayoutInflater mInflater
	 * @param int imgHeight
	 * @param int imgWidth
	 * @param int imageCategory
	 * @param View.OnClickListener onAddPictureListener 添加照片键监听
	 * @param OnDeleteImgListener onDeleteImgListener 删除图片监听
	 */
	public void initGridViewPhoto(LayoutInflater mInflater, int imgHeight, int imgWidth, int imageCategory,
			View.OnClickListener onAddPictureListener, OnDeleteImgListener onDeleteImgListener) {
		this.mInflater = mInflater;
		this.imgHeight = imgHeight;
		this.imgWidth = imgWidth;
		this.imageCategory = imageCategory;
		this.onAddPictureListener = onAddPictureListener;
		this.onDeleteImgListener = onDeleteImgListener;
		
		// Listeners must exist before showGridView attaches them to tiles.
		initPictureListener();
		if(onAddPictureListener == null)
			isEdit = false;
		
		imgListSize = getImgListSize();
		ZFBLog.e(TAG, "imgListSize==" + imgListSize);
		// With no images nothing is built, not even the add tile.
		if (imgListSize == 0) {
			return;
		}
		if (isEdit) {
			getLayoutParams().height = imgHeight * rowCount;
		}
		
		showGridView(mInflater, imgHeight, imgWidth, imageCategory);
	}

	private int getImgListSize() {
		return imageCategory == ImgCategoryEnum.RentContract.getCode() ? ZFBApplication.mContractInfo
				.getContractImgList().size() : ZFBApplication.mContractInfo
				.getContractHouseImgList().size();
	}

	/**
	 * <p>显示图片</p>
	 * 
	 * @param LayoutInflater mInflater
	 * @param int imgHeight
	 * @param int imgWidth
	 * @param int imageCategory
	 */
	private void showGridView(LayoutInflater mInflater, int imgHeight, int imgWidth, int imageCategory) {
		// Tile i and its delete badge both carry i as their tag, which the click listeners read
		// back as the list position.
		for (int i = 0; i < imgListSize; i++) {
			View layout = mInflater.inflate(R.layout.item_upload_picture, null);
			LayoutParams params = new LayoutParams();
			params.height = imgHeight;
			params.width = imgWidth;
			layout.setLayoutParams(params);
			
			layout.setOnClickListener(onShowPictureListener);
			layout.setTag(i);
			if(isEdit)
				layout.setOnLongClickListener(onLongClickPictureListener);
			
			ImageView uploadImg = (ImageView) layout
					.findViewById(R.id.imageViewUploadImg);
			View deleteImg = layout.findViewById(R.id.relativeLayoutDeleteImg);
			deleteImg.setTag(i);
			deleteImg.setOnClickListener(onDeletePictureListener);
			
			String imgPath;
			if (imageCategory == ImgCategoryEnum.RentContract.getCode()) {
				imgPath = ZFBApplication.mContractInfo.getContractImgList()
						.get(i).getImgUrl();
			} else {
				imgPath = ZFBApplication.mContractInfo.getContractHouseImgList()
						.get(i).getImgUrl();
			}
			
			// The loader shows the loading icon until the image arrives, and the same icon if
			// loading fails.
			imageListener = ImageLoader.getImageListener(uploadImg,
					R.mipmap.icon_img_loading, R.mipmap.icon_img_loading);
			ZFBApplication.getInstance().getImageLoader()
					.get(imgPath, imageListener, IMAGE_WIDTH, IMAGE_HEIGHT);

			addView(layout);
		}

		if (isEdit) {
			isShowAddPictureButton();
		}
	}

	/**
	 * <p>显示添加照片功能块</p>
	 */
	public void isShowAddPictureButton() {
		// Fewer than 8 images leaves room for an add tile. Rent-contract grids use the plain tile
		// and the others use the text tile without the hint.
		if (getImgListSize() < 8) {
			if (imageCategory == ImgCategoryEnum.RentContract.getCode()) {
				showAddPictureButton();
			} else {
				showAddPictureButtonWithText(false);
			}
		}
	}

	/**
	 * <p>删除照片功能块后，显示添加照片功能块</p>
	 */
	public void isShowAddPictureButtonAfterDel() {
		// Exactly 7 means the delete brought the count down from 8, when no add tile was shown, so
		// one is added now.
		if (getImgListSize() == 7) {
			if(imageCategory == ImgCategoryEnum.RentContract.getCode()){
				showAddPictureButton();
			}else {
				showAddPictureButtonWithText(false);
			}
		}
	}

	private void showAddPictureButton() {
		View layout = mInflater.inflate(R.layout.item_add_photo, null);
		LayoutParams params = new LayoutParams();
		params.width = imgWidth;
		params.height = imgHeight;
		layout.setLayoutParams(params);
		layout.setOnClickListener(onAddPictureListener);
		addView(layout);
	}

	/**
	 * <p>显示添加照片功能块，isShowMsg 为 true 时同时显示提示信息</p>
	 * 
	 * @param Boolean isShowMsg
	 */
	public void showAddPictureButtonWithText(Boolean isShowMsg) {
		int[] layoutArray = new int[] { R.layout.item_add_photo_with_text,
				R.layout.item_add_photo_text };
		// With isShowMsg false the loop breaks at the hint layout, so only the clickable tile is
		// added. With true, the hint tile follows without a click listener.
		for (int layout_res : layoutArray) {
			if (!isShowMsg && layout_res == R.layout.item_add_photo_text) {
				break;
			}
			View layout = mInflater.inflate(layout_res, null);
			LayoutParams params = new LayoutParams();
			params.width = imgWidth;
			params.height = imgHeight;
			layout.setLayoutParams(params);
			if(layout_res == R.layout.item_add_photo_with_text)
				layout.setOnClickListener(onAddPictureListener);
			addView(layout);
		}
	}

	private void initPictureListener() {
		onShowPictureListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				Intent intent = new Intent(context,
						ShowPictureActivity_.class);
				intent.putExtra("imageCategory", imageCategory);
				intent.putExtra("position", position);
				intent.putExtra("isEdit", isEdit);
				context.startActivity(intent);
			}
		};
		
		onLongClickPictureListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showAllDeleteImages();
				// Returning true consumes the long press so no click follows it.
				return true;
			}
		};
		
		onDeletePictureListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int position = (Integer) v.getTag();
				String uuid = getUUid(position);
				deletePictureBy(uuid, position);
			}
		};
	}

	/**
	 * Reads the uuid at that position from the list chosen by imageCategory.
	 */
	private String getUUid(int position) {
		return imageCategory == ImgCategoryEnum.RentContract.getCode() ? 
			ZFBApplication.mContractInfo.getContractImgList().get(position).getUuid()
			: ZFBApplication.mContractInfo.getContractHouseImgList().get(position).getUuid();
	}

	/**
	 * The progress dialog shown here is cancelled by both the success and the failure callback.
	 */
	private void deletePictureBy(String uuid, final int position) {
		ZFBLog.e(TAG, "deletePictureBy==="+uuid);
		progressDialog.show();
		ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {

			@Override
			public void onSucceed(String message) {
				progressDialog.cancel();
				ZFBLog.e(TAG, message);

				PhoneUtil.showBottomToast(context, "图片删除成功");
				// onDelete runs before the re-tag loop, so the loop uses the list size after the
				// listener has changed it.
				onDeleteImgListener.onDelete(position);
				// the tiles left keep their place in the list as their tag
				for (int j = 0; j < getImgListSize(); j++) {
					getChildAt(j).setTag(j);
					getChildAt(j).findViewById(R.id.relativeLayoutDeleteImg).setTag(j);
				}
			}
		};

		ZFBRequestFailure failureListener = new ZFBRequestFailure() {
			@Override
			public void onFailure(int error) {
				progressDialog.cancel();
				ZFBLog.e(TAG, "ERROR_CODE:" + error + "ERROR_MSG:" + errorCodeMapping(error));
				PhoneUtil.showBottomToast(context, errorCodeMapping(error));
			}

			@Override
			public String errorCodeMapping(int error) {
				return RequestResultEnum.getMsgFromCode(error);
			};
		};

		ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST,
				"http://host.example/saturn/%s/delete-image", succeedListener, failureListener);

		HashMap<String, String> params = new HashMap<String, String>();
		// The category is sent as decimal text along with the image's uuid.
		params.put("imageCategory", imageCategory + "");
		params.put("imageUUID", uuid);

		request.setParamsData(params);
		ZFBApplication.getInstance()
				.addToRequestQueueWithTag(request, "GridViewPhoto");
	}

	private void showAllDeleteImages() {
		if(!isShowAllDeleteImages) {
			// Only the first size children are touched, which are the image tiles carrying delete
			// badges.
			for(int j = 0; j<getImgListSize(); j++) {
				getChildAt(j).findViewById(R.id.relativeLayoutDeleteImg).setVisibility(View.VISIBLE);
			}
			isShowAllDeleteImages = true;
		}
	}
	
	/**
	 * Public so the host can dismiss the badges; does nothing if they are already hidden.
	 */
	public void hideAllDeleteImages() {
		if(isShowAllDeleteImages) {
			for(int j = 0; j<getImgListSize(); j++) {
				getChildAt(j).findViewById(R.id.relativeLayoutDeleteImg).setVisibility(View.GONE);
			}
			isShowAllDeleteImages = false;
		}
	}
	
}
