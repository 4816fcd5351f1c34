/*
 * Lets the user mark which household amenities a rental listing offers and attach up to ten
 * supporting photos, then hands the choice back to the calling screen. The amenities are kept as
 * one int bit mask, `support`. It is read from the starting intent, drawn by setSupporting,
 * changed by the per-item click handlers and returned in the result by redirectHeaderRight. Photos
 * live in pictureInfoList, whose order matches the first children of gridViewPhotos.
 * initGridLayout rebuilds that grid on every resume, and any photo without a bitmap is fetched
 * through the shared static IMAGE_CACHE, whose callback scales the image and stores it back on the
 * PictureInfo. Photo ids are kept in shared preferences under cookieName, so the list comes back
 * on the next visit.
 */
package com.caltetix.activity.rent;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;
import cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst;

import com.caltetix.BLL.RentService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.activity.CameraActivityPurpose;
import com.caltetix.activity.StartHelper;
import com.caltetix.core.enums.HouseSupportingEnum;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.core.util.ImageUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.entity.PictureInfo;
import com.caltetix.shared.UploadPictureManager;
import com.caltetix.wap.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;

@EActivity
public class SupportingActivity extends BaseActivity {

	@StringRes(R.string.supporting)
	String strSupport;
	@StringRes(R.string.ok)
	String strOK;
	private long orderId;
	private long userId;
	private DBHelper dbHelper;
	@StringRes(R.string.supporting)
	String cameraActivityHeader;
	@ColorRes(R.color.font_gray)
	int colorGray;
	@ColorRes(R.color.yellow)
	int colorYellow;
	
	/**
	 * Photos shown in the grid. Entry i is child i of gridViewPhotos, which is what lets the
	 * remove handler delete the list entry and the grid view at the same index.
	 */
	private List<PictureInfo> pictureInfoList = new ArrayList<PictureInfo>();
	private int imgWidth;
	/**
	 * Bit mask of the chosen amenities, holding one HouseSupportingEnum value per item. It starts
	 * from the "support" intent extra and is returned under the same key on OK.
	 */
	private int support = 0;
	/**
	 * Name of the shared-preferences store that holds the uploaded photo ids under the key
	 * "uploaded_pictures"; it comes from the starting intent.
	 */
	private String cookieName;
	/**
	 * Photo ids restored in onCreate, and recollected from pictureInfoList when the user confirms.
	 */
	private List<Integer> imgIdList = new ArrayList<Integer>();
	/**
	 * Each isSelect flag records whether its item is highlighted. It decides whether the next
	 * click subtracts that item's value from support or adds it, so a flag and its bit must stay
	 * in step.
	 */
	private boolean isSelectBed = false;
	private boolean isSelectAirCondition = false;
	private boolean isSelectWash = false;
	private boolean isSelectIceBox = false;
	private boolean isSelectTv = false;
	private boolean isSelectWaterHeater = false;
	private boolean isSelectWifi = false;
	private boolean isSelectWc = false;
	private boolean isSelectCooking = false;
	
	@ViewById
	ImageView imageViewBed;
	@ViewById
	ImageView imageViewAirCondition;
	@ViewById
	ImageView imageViewWash;
	@ViewById
	ImageView imageViewIceBox;
	@ViewById
	ImageView imageViewTV;
	@ViewById
	ImageView imageViewWaterHeater;
	@ViewById
	ImageView imageViewWifi;
	@ViewById
	ImageView imageViewWc;
	@ViewById
	ImageView imageViewCooking;
	@ViewById
	TextView textViewBed;
	@ViewById
	TextView textViewAirCondition;
	@ViewById
	TextView textViewWash;
	@ViewById
	TextView textViewIceBox;
	@ViewById
	TextView textViewTV;
	@ViewById
	TextView textViewWaterHeater;
	@ViewById
	TextView textViewWifi;
	@ViewById
	TextView textViewWc;
	@ViewById
	TextView textViewCooking;
	@ViewById
	RelativeLayout relativeLayoutTakePhoto;
	@ViewById
	GridLayout gridViewPhotos;
	@ViewById
	GridLayout gridLayoutSupport;
	
	/**
	 * Static because the static cache callback scales bitmaps to this size. It is only set in
	 * onCreate, so it holds the value from the most recent instance.
	 */
	private static int imageViewWidth;
	/**
	 * Side length of every grid cell, photo cells and the add cell alike; set in onCreate to a
	 * quarter of the screen width.
	 */
	private static int quarterScreenWidth;
	
	private static String TAG = "AddPayeeActivity";
	private int distBetweenImageView; 
	
	public static final String TAG_CACHE = "image_cache";
	/**
	 * One cache shared by all instances of this screen, configured once by the static block below.
	 */
	public static final ImageCache IMAGE_CACHE = new ImageCache(128, 512);
	public static final String DEFAULT_CACHE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Trinea"
			+ File.separator + "AndroidDemo" + File.separator + "ImageCache";
	private LayoutInflater mInflater;
	
	static {
    	// Callback run by IMAGE_CACHE for each request made in initGridLayout. Every view
    	// requested there carries its PictureInfo as tag, which onGetSuccess relies on.
    	ImageMemoryCache.OnImageCallbackListener imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {
    		
    		@Override
    		public void onPreGet(String imagePathKey, View view) {
    		}
    		
    		@Override
    		public void onGetSuccess(String imagePathKey, Bitmap loadedImage, View view, boolean isInCache) {
    			if (view != null && loadedImage != null) {
    				// Scaled to a square imageViewWidth on each side. For example, a 1080 px
    				// screen at 3 px per dp gives (1080 - 60 - 96) / 5 = 184 px.
    				Bitmap scaledBitmap = Bitmap.createScaledBitmap(loadedImage, imageViewWidth, imageViewWidth, false);
    				// Storing the scaled bitmap on the PictureInfo lets later runs of
    				// initGridLayout show it directly, without another cache request.
    				PictureInfo pictureInfo = (PictureInfo)view.getTag();
    				pictureInfo.setBitmap(scaledBitmap);
    				ImageView imageView = (ImageView)view;
    				imageView.setImageBitmap(scaledBitmap);
    				if (Build.VERSION.SDK_INT >= 11) {
    					imageView.setAlpha(1f);
    				}
    				
    				// Only images that had to be loaded fade in, over two seconds; images already
    				// in the cache appear at once.
    				if (isInCache == false) {
    					imageView.startAnimation(getInAlphaAnimation(2000));
    				}
    			}
    		}
    		
    		// Shows a placeholder drawable when the requested image is not yet cached;
    		// onGetSuccess replaces it once the image arrives.
    		@Override
    		public void onGetNotInCache(String imagePathKey, View view) {
    			if (view != null && view instanceof ImageView) {
    				((ImageView) view).setImageResource(R.drawable.trinea);
    			}
    		}
    		
    		// A failed load is only logged; the view keeps whatever it already showed.
    		@Override
    		public void onGetFailed(String imagePathKey, Bitmap loadedImage, View view, FailedReason failedReason) {
    			Log.e(TAG_CACHE,
    					new StringBuilder(128)
    							.append("get image ").append(imagePathKey).append(" error, failed type is: ")
    							.append(failedReason.getFailedType()).append(", failed reason is: ")
    							.append(failedReason.getCause().getMessage()).toString());
    		}
    	};
    	
    	IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);
    	// when the cache is full, remove entries by last used time
    	IMAGE_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<Bitmap>());
    	// http read timeout: 10s
    	IMAGE_CACHE.setHttpReadTimeOut(1000 * 10);
    	IMAGE_CACHE.setOpenWaitingQueue(true);
    	// -1: cache is not cleaned automatically
    	IMAGE_CACHE.setValidTime(-1);
	}
	
	/**
	 * Computes sizes, binds the cache, restores the amenities and saved photo ids, and builds the
	 * listeners that initGridLayout attaches. The photo grid itself is filled in onResume, which
	 * runs after this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supporting);
		
		distBetweenImageView = convertDpToPixel(8.0f);
		int horizontalMargin = convertDpToPixel(10.0f);
		// Leaves room for five images across: the screen width less 10 dp on each side and four 8
		// dp gaps, divided by five with integer division.
		int totalSpace = getScreenWidth() - horizontalMargin * 2 - distBetweenImageView * 4;
		int countPerPage = 5;
		imageViewWidth = totalSpace / countPerPage;
		
		// IMAGE_CACHE is static and shared, so each new instance rebinds it to the application context.
		IMAGE_CACHE.initData(getApplicationContext(), TAG_CACHE);
		IMAGE_CACHE.setContext(getApplicationContext());
		IMAGE_CACHE.setCacheFolder(DEFAULT_CACHE_FOLDER);
		
		ExitApplication.getInstance().addActivity(this);
		dbHelper = getHelper();
		setHeaderTitle(strSupport, strOK, null);
		showRightText();
		// Each amenity cell becomes a square a quarter of the screen wide, e.g. 270 px on a 1080
		// px screen; updateUi applies it.
		imgWidth = getScreenWidth() / 4;
		updateUi();
	
		userId = getCurrentUserId();
		Intent intent = getIntent();
		// If the extra is missing, orderId keeps its current value, which is 0 on a fresh
		// instance.
		orderId = intent.getLongExtra("orderId", orderId);
		support = intent.getIntExtra("support",0);
		cookieName = intent.getStringExtra("cookieName");
		// Must come after support is read from the intent, because it highlights items from that
		// mask.
		setSupporting();
		// Ids saved by an earlier OK are parsed back into PictureInfo entries that hold only an
		// id. Having no bitmap, they are loaded through the cache by initGridLayout.
		String strImgIdList = getDataFromSharePreferences(cookieName,"uploaded_pictures");
		if(!StringUtil.isNullOrWhiteSpace(strImgIdList)){
			imgIdList = new ArrayList<Integer>();
			for (Long id : StringUtil.parseStringToList(strImgIdList)) imgIdList.add(id.intValue());
			for(int i = 0;i<imgIdList.size();i++){
				PictureInfo pictureInfo = new PictureInfo(imgIdList.get(i));
				pictureInfoList.add(pictureInfo);
			}
		}
		
		if (Build.VERSION.SDK_INT >= 11) {
			LayoutTransition mTransitioner = new LayoutTransition();
			gridViewPhotos.setLayoutTransition(mTransitioner);
		}

		mInflater = LayoutInflater.from(this);
		
		quarterScreenWidth = getScreenWidth() / 4;
		// Hands pictureInfoList to the shared upload manager; the grid shows whatever the list
		// holds at the next resume.
		UploadPictureManager.getInstance().setPictureInfoList(pictureInfoList);
		
		// A long press on any photo reveals the delete overlays on all photos at once.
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
				goToCameraActivity();
			}
		};
		
		onRemovePictureClickListener = new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// The size before removal decides how the add cell and the take-photo area change
				// afterwards.
				int originalSize = pictureInfoList.size();
				PictureInfo pictureInfo = (PictureInfo)v.getTag();
				int index = pictureInfoList.indexOf(pictureInfo);
				// The list entry and the grid child go at the same index, which keeps the two in
				// step; the add cell, if present, stays last.
				pictureInfoList.remove(index);
				gridViewPhotos.removeViewAt(index);
				
				// At ten photos the grid had no add cell, so removing one appends it again.
				// Removing the only photo hides the grid and shows the take-photo area. Any other
				// size already has its add cell.
				if (originalSize == 10) {
					showAddPictureBtn(originalSize - 1);
				} else if (originalSize == 1) {
					gridViewPhotos.setVisibility(View.GONE);
					relativeLayoutTakePhoto.setVisibility(View.VISIBLE);
				}
			}
		};
		
		showImageClickListener = new ShowImageClickListener();
	}
	
	private View.OnClickListener onRemovePictureClickListener;
	
	private View.OnClickListener showImageClickListener;
	/**
	 * Opens the full-size image of a tapped photo. The stored file path is looked up by id and
	 * turned into the large-image path; a photo with no id yet does nothing.
	 */
	private class ShowImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			PictureInfo pictureInfo = (PictureInfo)v.getTag();
			Integer photoId = pictureInfo.getId();
			if (photoId != null) {
				String path = RentService.getOrderImgFilePathFromDb(dbHelper, photoId);
				path = ImageUtil.getBigImgPath(path);
				Bundle bundle = new Bundle();
    	  		bundle.putString("url", path);
				StartHelper.start(SupportingActivity.this, StartHelper.ShowImageActivity_ID,bundle);
			}
		}
	}
	
	/**
	 * True while the delete overlays are shown. It makes show and hide act only on a real change
	 * of state, and initGridLayout resets it whenever it rebuilds the cells.
	 */
	private boolean deleteImageVisible = false;
	private View.OnClickListener onAddPictureListener;
	private View.OnLongClickListener onPictureItemLongClickListener;
	
	/**
	 * Sizes every child of the amenity grid to an imgWidth square. Each child must be a
	 * RelativeLayout, or the cast fails.
	 */
	@UiThread
	void updateUi(){
		for (int i = 0; i < gridLayoutSupport.getChildCount(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout)gridLayoutSupport.getChildAt(i);
			ViewGroup.LayoutParams para = relativeLayout.getLayoutParams();
			para.width = imgWidth;
			para.height = imgWidth;
			relativeLayout.setLayoutParams(para);
		}
	}
	
	/**
	 * Highlights each amenity whose bit is set in support. It only sets the views and flags and
	 * leaves support as it is, so the mask and the flags agree before the first click.
	 */
	@UiThread
	void setSupporting(){
		if((support&HouseSupportingEnum.BED.getValue())==HouseSupportingEnum.BED.getValue()){
			setBedSelected();
		}
		if((support&HouseSupportingEnum.AIR_CONDITION.getValue())==HouseSupportingEnum.AIR_CONDITION.getValue()){
			setAirConditionSelected();
		}
		if((support&HouseSupportingEnum.WASH.getValue())==HouseSupportingEnum.WASH.getValue()){
			setWashSelected();
		}
		if((support&HouseSupportingEnum.ICE_BOX.getValue())==HouseSupportingEnum.ICE_BOX.getValue()){
			setIceBoxSelected();
		}
		if((support&HouseSupportingEnum.TV.getValue())==HouseSupportingEnum.TV.getValue()){
			setTvSelected();
		}
		if((support&HouseSupportingEnum.WATER_HEATER.getValue())==HouseSupportingEnum.WATER_HEATER.getValue()){
			setWaterHeaterSelected();
		}
		if((support&HouseSupportingEnum.WIFI.getValue())==HouseSupportingEnum.WIFI.getValue()){
			setWifiSelected();
		}
		if((support&HouseSupportingEnum.WC.getValue())==HouseSupportingEnum.WC.getValue()){
			setWcSelected();
		}
		if((support&HouseSupportingEnum.COOKING.getValue())==HouseSupportingEnum.COOKING.getValue()){
			setCookingSelected();
		}
	}

	/**
	 * Runs when the header's right text is tapped. A picture without an id stops the save with a
	 * toast and returns early, so the stored ids, the result and the screen stay as they were.
	 */
	@Override
	protected void redirectHeaderRight() {
		// The ids are taken afresh from the pictures shown, once each; with none left the stored
		// list is removed.
		imgIdList.clear();
		if (pictureInfoList != null) {
			for (int i = 0; i < pictureInfoList.size(); i++) {
				PictureInfo item = pictureInfoList.get(i);
				Integer imgId = item.getId();
				if(imgId == null){
					showMiddleToast("上传图片失败，请重新上传");
					return;
				}
				if(!imgIdList.contains(imgId)){
					imgIdList.add(imgId);
				}
			}
		}
		// An empty list removes the stored entry, so the next visit starts without photos.
		if(imgIdList.size()>0){
			saveDataToSharePreferences(cookieName,"uploaded_pictures",imgIdList);
		} else {
			deleteDataFromSharePreferences(cookieName,"uploaded_pictures");
		}
		Intent intent = new Intent();
		// Only the amenity mask goes back in the result; the photo ids travel through shared
		// preferences instead.
		intent.putExtra("support", support);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Toggles the bed. Selecting adds the bed's value to support and deselecting subtracts it, so
	 * the mask stays right only while isSelectBed matches its bit. For example, a value of 4 on a
	 * support of 1 gives 5 when selected and 1 again when deselected.
	 */
	@Click(R.id.bedLayout)
	void selectBed()
	{
		if(isSelectBed){
			textViewBed.setTextColor(colorGray);
			imageViewBed.setImageResource(R.drawable.icon_bed);
			support-=HouseSupportingEnum.BED.getValue();
		}
		else{
			textViewBed.setTextColor(colorYellow);
			imageViewBed.setImageResource(R.drawable.icon_bed_on);
			support+=HouseSupportingEnum.BED.getValue();
		}
		isSelectBed = !isSelectBed;
	}
	
	/**
	 * Only highlights the item and sets its flag. Nothing is added, because support already
	 * contains the bit when setSupporting calls this.
	 */
	private void setBedSelected(){
		textViewBed.setTextColor(colorYellow);
		imageViewBed.setImageResource(R.drawable.icon_bed_on);
		isSelectBed = true;
	}
	
	/**
	 * Same toggle as selectBed, applied to the air-conditioning item and its value.
	 */
	@Click(R.id.airConditionLayout)
	void selectAirCondition()
	{
		if(isSelectAirCondition){
			textViewAirCondition.setTextColor(colorGray);
			imageViewAirCondition.setImageResource(R.drawable.icon_aircondition);
			support-=HouseSupportingEnum.AIR_CONDITION.getValue();
		}
		else{
			textViewAirCondition.setTextColor(colorYellow);
			imageViewAirCondition.setImageResource(R.drawable.icon_aircondition_on);
			support+=HouseSupportingEnum.AIR_CONDITION.getValue();
		}
		isSelectAirCondition = !isSelectAirCondition;
	}
	
	private void setAirConditionSelected(){
		textViewAirCondition.setTextColor(colorYellow);
		imageViewAirCondition.setImageResource(R.drawable.icon_aircondition_on);
		isSelectAirCondition = true;
	}
	
	/**
	 * Same toggle as selectBed, applied to the washing item.
	 */
	@Click(R.id.washLayout)
	void selectWash()
	{
		if(isSelectWash){
			textViewWash.setTextColor(colorGray);
			imageViewWash.setImageResource(R.drawable.icon_wash);
			support-=HouseSupportingEnum.WASH.getValue();
		}
		else{
			textViewWash.setTextColor(colorYellow);
			imageViewWash.setImageResource(R.drawable.icon_wash_on);
			support+=HouseSupportingEnum.WASH.getValue();
		}
		isSelectWash = !isSelectWash;
	}
	
	private void setWashSelected(){
		textViewWash.setTextColor(colorYellow);
		imageViewWash.setImageResource(R.drawable.icon_wash_on);
		isSelectWash = true;
	}
	
	/**
	 * Same toggle as selectBed, applied to the fridge item, whose icons are named icon_fridge.
	 */
	@Click(R.id.iceBoxLayout)
	void selectIceBox()
	{
		if(isSelectIceBox){
			textViewIceBox.setTextColor(colorGray);
			imageViewIceBox.setImageResource(R.drawable.icon_fridge);
			support-=HouseSupportingEnum.ICE_BOX.getValue();
		}
		else{
			textViewIceBox.setTextColor(colorYellow);
			imageViewIceBox.setImageResource(R.drawable.icon_fridge_on);
			support+=HouseSupportingEnum.ICE_BOX.getValue();
		}
		isSelectIceBox = !isSelectIceBox;
	}
	
	private void setIceBoxSelected(){
		textViewIceBox.setTextColor(colorYellow);
		imageViewIceBox.setImageResource(R.drawable.icon_fridge_on);
		isSelectIceBox = true;
	}
	
	/**
	 * Same toggle as selectBed, applied to the TV item.
	 */
	@Click(R.id.tvLayout)
	void selectTV()
	{
		if(isSelectTv){
			textViewTV.setTextColor(colorGray);
			imageViewTV.setImageResource(R.drawable.icon_tv);
			support-=HouseSupportingEnum.TV.getValue();
		}
		else{
			textViewTV.setTextColor(colorYellow);
			imageViewTV.setImageResource(R.drawable.icon_tv_on);
			support+=HouseSupportingEnum.TV.getValue();
		}
		isSelectTv = !isSelectTv;
	}
	
	private void setTvSelected(){
		textViewTV.setTextColor(colorYellow);
		imageViewTV.setImageResource(R.drawable.icon_tv_on);
		isSelectTv = true;
	}

	/**
	 * Same toggle as selectBed, applied to the water-heater item.
	 */
	@Click(R.id.waterHeaterLayout)
	void selectWaterHeater()
	{
		if(isSelectWaterHeater){
			textViewWaterHeater.setTextColor(colorGray);
			imageViewWaterHeater.setImageResource(R.drawable.icon_waterheater);
			support-=HouseSupportingEnum.WATER_HEATER.getValue();
		}
		else{
			textViewWaterHeater.setTextColor(colorYellow);
			imageViewWaterHeater.setImageResource(R.drawable.icon_waterheater_on);
			support+=HouseSupportingEnum.WATER_HEATER.getValue();
		}
		isSelectWaterHeater = !isSelectWaterHeater;
	}
	
	private void setWaterHeaterSelected(){
		textViewWaterHeater.setTextColor(colorYellow);
		imageViewWaterHeater.setImageResource(R.drawable.icon_waterheater_on);
		isSelectWaterHeater = true;
	}
	
	/**
	 * Same toggle as selectBed, applied to the wifi item, drawn with the icon_net icons.
	 */
	@Click(R.id.wifiLayout)
	void selectWifi()
	{
		if(isSelectWifi){
			textViewWifi.setTextColor(colorGray);
			imageViewWifi.setImageResource(R.drawable.icon_net);
			support-=HouseSupportingEnum.WIFI.getValue();
		}
		else{
			textViewWifi.setTextColor(colorYellow);
			imageViewWifi.setImageResource(R.drawable.icon_net_on);
			support+=HouseSupportingEnum.WIFI.getValue();
		}
		isSelectWifi = !isSelectWifi;
	}
	
	private void setWifiSelected(){
		textViewWifi.setTextColor(colorYellow);
		imageViewWifi.setImageResource(R.drawable.icon_net_on);
		isSelectWifi = true;
	}
	
	/**
	 * Same toggle as selectBed, applied to the WC item.
	 */
	@Click(R.id.wcLayout)
	void selectWc()
	{
		if(isSelectWc){
			textViewWc.setTextColor(colorGray);
			imageViewWc.setImageResource(R.drawable.icon_wc);
			support-=HouseSupportingEnum.WC.getValue();
		}
		else{
			textViewWc.setTextColor(colorYellow);
			imageViewWc.setImageResource(R.drawable.icon_wc_on);
			support+=HouseSupportingEnum.WC.getValue();
		}
		isSelectWc = !isSelectWc;
	}
	
	private void setWcSelected(){
		textViewWc.setTextColor(colorYellow);
		imageViewWc.setImageResource(R.drawable.icon_wc_on);
		isSelectWc = true;
	}
	
	/**
	 * Same toggle as selectBed, applied to the cooking item.
	 */
	@Click(R.id.cookingLayout)
	void selectCooking()
	{
		if(isSelectCooking){
			textViewCooking.setTextColor(colorGray);
			imageViewCooking.setImageResource(R.drawable.icon_cook);
			support-=HouseSupportingEnum.COOKING.getValue();
		}
		else{
			textViewCooking.setTextColor(colorYellow);
			imageViewCooking.setImageResource(R.drawable.icon_cook_on);
			support+=HouseSupportingEnum.COOKING.getValue();
		}
		isSelectCooking = !isSelectCooking;
	}
	
	private void setCookingSelected(){
		textViewCooking.setTextColor(colorYellow);
		imageViewCooking.setImageResource(R.drawable.icon_cook_on);
		isSelectCooking = true;
	}
	
	/**
	 * The take-photo area, shown while there are no photos, opens the same camera screen as the
	 * add cell.
	 */
	@Click(R.id.relativeLayoutTakePhoto)
	void takePhoto(){
		goToCameraActivity();
	}
	
	/**
	 * Appends an add-photo cell at the end of the grid, after all photo cells and the same size as
	 * them.
	 */
	private void showAddPictureBtn(int index) {
		View view = mInflater.inflate(R.layout.item_add_photo, null);
		GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
		layoutParams.width = quarterScreenWidth;
		layoutParams.height = quarterScreenWidth;
		view.setLayoutParams(layoutParams);
		
		view.setOnClickListener(onAddPictureListener);
		
		gridViewPhotos.addView(view);
	}
	
	/**
	 * Shows the delete overlay on each photo cell. Only the first pictureInfoList.size() children
	 * are visited, so the trailing add cell is never searched for an overlay.
	 */
	private void showAllDeleteImage() {
		if (!deleteImageVisible) {
			for (int i = 0; i < pictureInfoList.size(); i++) {
				View view = gridViewPhotos.getChildAt(i);
				view = view.findViewById(R.id.relativeLayoutDeleteImg);
				view.setVisibility(View.VISIBLE);
			}
			deleteImageVisible = true;
		}
	}
	
	/**
	 * Undoes showAllDeleteImage, visiting the same photo cells.
	 */
	private void hideAllDeleteImage() {
		if (deleteImageVisible) {
			for (int i = 0; i < pictureInfoList.size(); i++) {
				View view = gridViewPhotos.getChildAt(i);
				view = view.findViewById(R.id.relativeLayoutDeleteImg);
				view.setVisibility(View.GONE);
			}
			deleteImageVisible = false;
		}
	}
	
	/**
	 * Opens the camera screen with a header, a purpose and the upload category code. No result is
	 * awaited; the grid is rebuilt from pictureInfoList in onResume.
	 */
	private void goToCameraActivity() {
		Intent intent = new Intent();
		intent.setClass(SupportingActivity.this, CameraActivity_.class);
		intent.putExtra("header", cameraActivityHeader);
		intent.putExtra("purpose", CameraActivityPurpose.Supporting);
		intent.putExtra("upload_type", ImgCategoryEnum.RentHouseSupporting.getCode());
		startActivity(intent);
	}
	
	/**
	 * Rebuilding here shows any change made to pictureInfoList while another screen was on top.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initGridLayout();
	}
	
	@SuppressLint("InflateParams")
	@UiThread
	void initGridLayout() {
		int size = pictureInfoList.size();
		// An empty list shows the take-photo area in place of the grid.
		if (size == 0) {
			relativeLayoutTakePhoto.setVisibility(View.VISIBLE);
			gridViewPhotos.setVisibility(View.GONE);
		} else {
			relativeLayoutTakePhoto.setVisibility(View.GONE);
			gridViewPhotos.setVisibility(View.VISIBLE);
			// Clearing the grid first lets the rebuild run on every resume without duplicating
			// cells. The overlay flag is reset to match the fresh cells.
			gridViewPhotos.removeAllViews();
			deleteImageVisible = false;
			PictureInfo pictureInfo;
			int i;
			for (i = 0; i < size; i++) {
				pictureInfo = pictureInfoList.get(i);
				View view = mInflater.inflate(R.layout.item_upload_picture, null);
				GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
				layoutParams.width = quarterScreenWidth;
				layoutParams.height = quarterScreenWidth;
				view.setLayoutParams(layoutParams);
				view.setTag(pictureInfo);
				view.setOnClickListener(showImageClickListener);
				view.setOnLongClickListener(onPictureItemLongClickListener);
				
				ImageView imageView = (ImageView)view.findViewById(R.id.imageViewUploadImg);
				Bitmap bitmap = pictureInfo.getBitmap();
				// With no bitmap yet, for example an id restored from preferences, the image view
				// is tagged with its PictureInfo. The cache callback can then store the scaled
				// result, and the file path is looked up by id.
				if (bitmap == null) {
					imageView.setTag(pictureInfo);
					IMAGE_CACHE.get(RentService.getOrderImgFilePathFromDb(dbHelper, pictureInfo.getId()), imageView);
				} else {
					imageView.setImageBitmap(bitmap);
				}
				
				View deleteView = view.findViewById(R.id.relativeLayoutDeleteImg);
				deleteView.setTag(pictureInfo);
				deleteView.setOnClickListener(onRemovePictureClickListener);
				
				gridViewPhotos.addView(view);
			}
			// at most 10 pictures; otherwise append the add button
			if (size < 10) {
				// After the loop i equals size, and the add cell appears only below the ten-photo
				// limit.
				showAddPictureBtn(i);
			}
		}
	}
	
	/**
	 * A tap anywhere on the page hides the delete overlays.
	 */
	@Click(R.id.globalLayout)
	public void onGlobalClick() {
		hideAllDeleteImage();
	}
	
	/**
	 * Fades from transparent to opaque over duration milliseconds; the cache callback uses 2000.
	 */
	public static AlphaAnimation getInAlphaAnimation(long duration) {
		AlphaAnimation aa = new AlphaAnimation(0f, 1f);
		aa.setDuration(duration);
		return aa;
	}
}
