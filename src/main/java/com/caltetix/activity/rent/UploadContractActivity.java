/*
 * An Android screen where the user attaches pictures of a rental contract and picks the rent
 * period as a month count and a start date, then moves on to the payment details screen. onCreate
 * reads the intent extras. rentType and orderId choose the shared-preferences name, and isCheck
 * makes the screen read-only. The starting data comes from the local database when an order is
 * being edited, or from shared preferences otherwise. onResume rebuilds the photo grid from
 * pictureInfoList, and that same list is handed to UploadPictureManager before the camera screen
 * is opened. A static image cache loads stored pictures by file path and scales them to the grid
 * size.
 */
package com.caltetix.activity.rent;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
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
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.core.enums.RentTypeEnum;
import com.caltetix.marsbase.utils.CalendarDateUtil;
import com.caltetix.core.util.DateUtil;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.core.util.ImageUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.OrderImg;
import com.caltetix.dbmodels.rent.RentRecord;
import com.caltetix.entity.PictureInfo;
import com.caltetix.listener.RentDataConfirmListener;
import com.caltetix.shared.UploadPictureManager;
import com.caltetix.view.RentDataDialog;
import com.caltetix.wap.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity
public class UploadContractActivity extends BaseActivity {
    private static String TAG = UploadContractActivity.class.getSimpleName();

    /**
     * When true the screen is read-only: taking photos, choosing the period, showing delete icons
     * and the add tile are all blocked, and the Next button is hidden.
     */
    private boolean isCheck;

    /**
     * Name of the preferences file used for this flow. It is replaced by "rentShop" for shops and
     * offices, and by an order-specific name when orderId is positive; that check runs later in
     * onCreate, so it wins.
     */
    private String cookieName = "rent_house";

    private int rentType;
    private DBHelper dbHelper;
    private long userId;
    /**
     * Stays 0 for a new order; a positive value means an existing order is being edited.
     */
    private long orderId;

    private int rentMonths = 12;//默认12个月
    /**
     * Starts as the current moment and is replaced by stored data or by the date dialog.
     */
    private Calendar rentBegin = Calendar.getInstance();

    /**
     * Filled from preferences or the database on create, then rebuilt from pictureInfoList each
     * time Next is pressed.
     */
    private List<Integer> imgIdList = new ArrayList<Integer>();//图片ID

    /**
     * Opens the rent detail screen with the current rent type and isCheck set to false.
     */
    @Override
    protected void redirectHeaderRight() {
        Intent intent = new Intent(this, RentHouseDetailActivity_.class);
        intent.putExtra("rentType", rentType);
        intent.putExtra("isCheck", false);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @ViewById
    RelativeLayout relativeLayoutTakePhoto;

    /**
     * This tile is visible only while there are no pictures; after that, new pictures are added
     * through the add tile in the grid.
     */
    @Click(R.id.relativeLayoutTakePhoto)
    void takePhoto() {
        if (!isCheck) {
            goToCameraActivity();
        }
    }

    @UiThread
    void updateImgUi(List<Integer> imgIdList) {

    }

    /**
     * Started with startActivity, not for a result. New pictures show up because onResume rebuilds
     * the grid from the list that was handed to UploadPictureManager.
     */
    private void goToCameraActivity() {
        Intent intent = new Intent();
        intent.setClass(this, CameraActivity_.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("header", cameraActivityHeader);
        intent.putExtra("purpose", CameraActivityPurpose.UploadContract);
        intent.putExtra("upload_type", ImgCategoryEnum.RentContract.getCode());
        startActivity(intent);
    }

    @ViewById
    TextView textViewRentDate;

    @Click(R.id.relativeLayoutRentDate)
    void selectRentDate() {
        if (!isCheck) {
            // The dialog opens at the current values. On confirm, both fields are replaced and
            // both labels are refreshed.
            RentDataDialog dialog = new RentDataDialog(this);
            dialog.addConfirmListener(new RentDataConfirmListener() {
                @Override
                public void onConfirm(int _rentMonths, Calendar _rentBegin) {
                    rentMonths = _rentMonths;
                    rentBegin = _rentBegin;
                    setRentData(rentMonths, rentBegin);
                }
            });
            dialog.show(rentMonths, rentBegin);
        }
    }

    /**
     * 租赁期间赋值
     *
     * @param _rentMonths
     * @param _rentBegin
     */
    @UiThread
    void setRentData(int _rentMonths, Calendar _rentBegin) {
        // For example, 12 months shows as "12个月".
        textViewRentCount.setText(_rentMonths + "个月");
        textViewRentDate.setText("从 " + CalendarDateUtil.formatDate(_rentBegin) + "开始");
    }

    @ViewById
    TextView textViewRentCount;

    @ViewById
    Button buttonNext;

    @Click(R.id.buttonNext)
    void toPayDetail() {
        // A picture without an id stops the whole step before anything is saved. The ids are taken
        // afresh from the pictures shown, once each.
        imgIdList.clear();
        for (int i = 0; i < pictureInfoList.size(); i++) {
            PictureInfo item = pictureInfoList.get(i);
            Integer imgId = item.getId();
            if (imgId == null) {
                showMiddleToast("上传图片失败，请重新上传");
                return;
            }
            if (!imgIdList.contains(imgId)) {
                imgIdList.add(imgId);
            }
        }
        // An empty grid means no contract has been attached yet, so the user is asked to upload
        // one and nothing is stored.
        if (imgIdList.size() <= 0) {
            showMiddleToast("请上传租房合同");
        } else {
            // All four values go to the preferences file named by cookieName. A new order's data
            // can then be restored by getRentDataFromCookies on a later visit, while an edited
            // order keeps its own copy.
            saveDataToSharePreferences(cookieName, "has_contract", 1);//上传租房合同，标志位设置为1
            saveDataToSharePreferences(cookieName, "rent_begin_date", CalendarDateUtil.formatDateTime(rentBegin));
            saveDataToSharePreferences(cookieName, "rent_count", rentMonths);
            // Duplicates were dropped above, so ids 5, 7, 5 in the grid are stored as 5, 7.
            saveDataToSharePreferences(cookieName, "order_img", imgIdList);
            Intent intent = new Intent(this, PayDetailActivity_.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("rentType", rentType);
            intent.putExtra("rentMonths", rentMonths);
            // Only the date form is sent here, while the preferences hold the date-time form.
            intent.putExtra("rentBegin", CalendarDateUtil.formatDate(rentBegin));
            startActivity(intent);
        }
    }

    @ViewById
    GridLayout gridViewPhotos;

    private LayoutInflater mInflater;
    private boolean deleteImageVisible = false;
    /**
     * Width and height of each grid cell, a quarter of the screen: a 1080 px screen gives 270 px
     * cells.
     */
    private static int quarterScreenWidth;
    /**
     * Static because the static cache callback reads it to scale loaded bitmaps; it is set in
     * onCreate.
     */
    private static int imageViewWidth;
    private int distBetweenImageView;
    private View.OnLongClickListener onPictureItemLongClickListener;
    private View.OnClickListener onAddPictureListener;
    private View.OnClickListener onRemovePictureClickListener;
    private View.OnClickListener showImageClickListener;

    /**
     * The single list behind the grid. Its order matches the order of the grid's children, with
     * the add tile always last, and index lookups in the delete handlers depend on that.
     */
    private List<PictureInfo> pictureInfoList = new ArrayList<>();

    /**
     * Runs on first show and again after returning from the camera, so the grid always reflects
     * the current list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initGridLayout();
    }

    @StringRes(R.string.contract_img)
    String cameraActivityHeader;

    @UiThread
    void initGridLayout() {
        // Registers the current list again so the camera screen works on this same list.
        UploadPictureManager.getInstance().setPictureInfoList(pictureInfoList);
        int size = pictureInfoList.size();
        if (size == 0) {
            relativeLayoutTakePhoto.setVisibility(View.VISIBLE);
            gridViewPhotos.setVisibility(View.GONE);
        } else {
            relativeLayoutTakePhoto.setVisibility(View.GONE);
            gridViewPhotos.setVisibility(View.VISIBLE);
            // Clears the grid before inflating again, so repeated rebuilds never duplicate items.
            gridViewPhotos.removeAllViews();
            // Every item is inflated anew here, so the delete-icon flag starts over as hidden.
            deleteImageVisible = false;
            int i;
            for (i = 0; i < size; i++) {
                PictureInfo pictureInfo = pictureInfoList.get(i);

                View itemPhotoLayout = mInflater.inflate(
                        R.layout.item_upload_picture, null);

                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = quarterScreenWidth;
                lp.height = quarterScreenWidth;
                itemPhotoLayout.setLayoutParams(lp);
                // The PictureInfo rides on the view so the click and long-click listeners can find
                // which picture was touched.
                itemPhotoLayout.setTag(pictureInfo);

                itemPhotoLayout.setOnClickListener(showImageClickListener);
                itemPhotoLayout.setOnLongClickListener(onPictureItemLongClickListener);

                ImageView imageViewUploadImg = (ImageView) itemPhotoLayout.findViewById(R.id.imageViewUploadImg);
                Bitmap bitmap = pictureInfo.getBitmap();
                // A picture without a bitmap yet has its file path looked up in the database by id
                // and loaded through the cache. The PictureInfo tag on the ImageView is what the
                // cache callback uses to store the scaled bitmap, so later rebuilds take the
                // direct branch.
                if (bitmap == null) {
                    imageViewUploadImg.setTag(pictureInfo);
                    Integer imgId = pictureInfo.getId();
                    String imgFilePath = RentService.getOrderImgFilePathFromDb(dbHelper, imgId.intValue());
                    UploadContractActivity.IMAGE_CACHE.get(imgFilePath, imageViewUploadImg);
                } else {
                    imageViewUploadImg.setImageBitmap(bitmap);
                }

                View relativeLayoutDeleteImg = itemPhotoLayout.findViewById(R.id.relativeLayoutDeleteImg);
                relativeLayoutDeleteImg.setTag(pictureInfo);
                relativeLayoutDeleteImg.setOnClickListener(onRemovePictureClickListener);

                gridViewPhotos.addView(itemPhotoLayout);
            }

            // The add tile appears only while fewer than 10 pictures are shown, which caps the
            // grid at 10 pictures.
            if (!isCheck && size < 10) {
                showAddPictureBtn(i);
            }
        }
    }

    /**
     * Appends one more square cell of the same size as the pictures, which opens the camera when
     * tapped.
     */
    private void showAddPictureBtn(int position) {
        View addLayout = mInflater.inflate(R.layout.item_add_photo, null);

        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = quarterScreenWidth ;
        lp.height = quarterScreenWidth ;
        addLayout.setLayoutParams(lp);
        addLayout.setOnClickListener(onAddPictureListener);

        gridViewPhotos.addView(addLayout);
    }

    /**
     * Opens the large version of a stored picture. A picture that has no id yet does nothing on
     * tap.
     */
    private class ShowImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PictureInfo pictureInfo = (PictureInfo) v.getTag();
            Integer imgId = pictureInfo.getId();
            if (imgId != null) {
                String imgFilePath = RentService.getOrderImgFilePathFromDb(dbHelper, imgId.intValue());
                String url = ImageUtil.getBigImgPath(imgFilePath);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                StartHelper.start(UploadContractActivity.this, StartHelper.ShowImageActivity_ID, bundle);
            }
        }
    }

    /**
     * Child i matches picture i because pictures come before the add tile. The flag skips the loop
     * when the icons already show.
     */
    private void showAllDeleteImage() {
        if (!deleteImageVisible) {
            for (int i = 0; i < pictureInfoList.size(); i++) {
                View view = gridViewPhotos.getChildAt(i);
                View relativeLayoutDeleteImg = view.findViewById(R.id.relativeLayoutDeleteImg);
                relativeLayoutDeleteImg.setVisibility(View.VISIBLE);
            }
            deleteImageVisible = true;
        }
    }

    /**
     * Same walk as showAllDeleteImage, run only while the icons are showing.
     */
    private void hideAllDeleteImage() {
        if (deleteImageVisible) {
            for (int i = 0; i < pictureInfoList.size(); i++) {
                View view = gridViewPhotos.getChildAt(i);
                View relativeLayoutDeleteImg = view.findViewById(R.id.relativeLayoutDeleteImg);
                relativeLayoutDeleteImg.setVisibility(View.GONE);
            }
            deleteImageVisible = false;
        }
    }

    /**
     * Any tap on the main layout leaves delete mode.
     */
    @Click(R.id.relative_main)
    public void onGlobalClick() {
        hideAllDeleteImage();
    }

    /**
     * Back closes the screen; false is returned for every key, including back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Every touch that reaches the activity itself is reported as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private void deleteImg(View onClickView, int position) {
    }

    private void moveOutImageViewAnimation(ImageView icon) {
    }

    @StringRes(R.string.upload_contract)
    String uploadContract;

    @StringRes(R.string.no_contract)
    String noContract;

    /**
     * Restores a new order's unsaved input. Only a non-blank start date replaces the default, and
     * only a positive count replaces 12, so missing keys leave now and 12 months.
     */
    private void getRentDataFromCookies() {
        //租赁期间
        String strRentBegin = getDataFromSharePreferences(cookieName, "rent_begin_date");
        if (!StringUtil.isNullOrWhiteSpace(strRentBegin)) {
            rentBegin = CalendarDateUtil.fromString(strRentBegin);
        }

        int rentCount = getIntDataFromSharePreferences(cookieName, "rent_count");
        if (rentCount > 0) {
            rentMonths = rentCount;
        }
        setRentData(rentMonths, rentBegin);

        //图片
        String strImgIdList = getDataFromSharePreferences(cookieName, "order_img");
        if (!StringUtil.isNullOrWhiteSpace(strImgIdList)) {
            imgIdList = new ArrayList<Integer>();
            for (Long id : StringUtil.parseStringToList(strImgIdList)) imgIdList.add(id.intValue());
            for (int i = 0; i < imgIdList.size(); i++) {
                PictureInfo pictureInfo = new PictureInfo(imgIdList.get(i));
                pictureInfoList.add(pictureInfo);
            }
        }
    }

    /**
     * Loads an existing order. Each stored image id is converted through its string form to an
     * Integer and added to both the picture list and the id list.
     */
    private void getRentDataFromDb() {
        //租赁期间
        RentRecord model = RentService.getRentRecordByOrderId(dbHelper, orderId);
        List<OrderImg> orderImgList = RentService.getOrderImgListFromDb(dbHelper, orderId);
        for (OrderImg item : orderImgList) {
            Integer imgId = Integer.valueOf(String.valueOf(item.getImgId()));
            PictureInfo pictureInfo = new PictureInfo(imgId);
            pictureInfoList.add(pictureInfo);
            imgIdList.add(imgId);
        }

        Date rentBeginDate = model.getRentBeginDate();
        // The month count is derived from the stored rent period. The start date is formatted and
        // parsed again to get a Calendar.
        rentMonths = DateUtil.distanceMonth(rentBeginDate, model.getRentEndDate());
        rentBegin = CalendarDateUtil.fromString(DateUtil.formatDate(rentBeginDate));
        setRentData(rentMonths, rentBegin);
    }

    public static final String TAG_CACHE = "image_cache";
    /**
     * Shared by every instance of this screen. Its callbacks are set once in the static block
     * below, and it is bound to a context and folder in onCreate.
     */
    public static final ImageCache IMAGE_CACHE = new ImageCache(128, 512);
    /**
     * Cache folder on external storage, built with the platform separator.
     */
    public static final String DEFAULT_CACHE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Trinea" + File.separator + "AndroidDemo" + File.separator + "ImageCache";
    static {
        // init image cache
        ImageMemoryCache.OnImageCallbackListener imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {
            @Override
            public void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache) {
                if (view != null && loadedImage != null) {
                    Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, UploadContractActivity.imageViewWidth, UploadContractActivity.imageViewWidth, false);
                    PictureInfo pictureInfo = (PictureInfo) view.getTag();
                    pictureInfo.setBitmap(bitmap);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageBitmap(bitmap);
                    if (!isInCache) {
                        imageView.startAnimation(getInAlphaAnimation(2000));
                    }
                }
            }

            @Override
            public void onPreGet(String imageUrl, View view) { }

            @Override
            public void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason) {
                StringBuilder sb = new StringBuilder(128);
                sb.append("get image ");
                sb.append(imageUrl);
                sb.append(" error, failed type is: ");
                sb.append(failedReason.getFailedType());
                sb.append(", failed reason is: ");
                sb.append(failedReason.getCause().getMessage());
                Log.e(TAG_CACHE, sb.toString());
            }

            @Override
            public void onGetNotInCache(String imageUrl, View view) {
                if (view != null && view instanceof ImageView) {
                    ((ImageView) view).setImageResource(R.drawable.trinea);
                }
            }
        };
        IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);
        // NOTE：下面为各项可配置参数
        // 设置内存缓存满时移除方案
        IMAGE_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<Bitmap>());
        // 设置http读取超时时间
        IMAGE_CACHE.setHttpReadTimeOut(10000);
        // 设置是否打开等待队列
        IMAGE_CACHE.setOpenWaitingQueue(true);
        // 设置阈值时间，超过之后删除缓存中的图片
        IMAGE_CACHE.setValidTime(-1);
    }

    /**
     * Fades a view from fully transparent to fully opaque over the given milliseconds.
     */
    public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
        AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
        inAlphaAnimation.setDuration(durationMillis);
        return inAlphaAnimation;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Order matters here. The layout is set before the injected views such as buttonNext are
        // used, cookieName is set by rent type before the order check can override it, and the
        // listeners are built before onResume first calls initGridLayout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_contract);

        distBetweenImageView = convertDpToPixel(8f);
        int imageListViewPaddingLeft = convertDpToPixel(10f);
        int maxPictureMumOneLine = 5;
        // With 10 dp padding on each side and 8 dp gaps for five pictures per line: if these
        // convert to 30 and 24 px on a 1080 px screen, the result is (1080 - 60 - 96) / 5 = 184 px
        // after integer division.
        imageViewWidth = (getScreenWidth() - imageListViewPaddingLeft * 2 - distBetweenImageView * (maxPictureMumOneLine - 1)) / maxPictureMumOneLine;

        ExitApplication.getInstance().addActivity(this);
        // The cache is static and shared by all instances, so each onCreate rebinds it to the
        // application context and folder.
        UploadContractActivity.IMAGE_CACHE.initData(getApplicationContext(), UploadContractActivity.TAG_CACHE);
        UploadContractActivity.IMAGE_CACHE.setContext(getApplicationContext());
        UploadContractActivity.IMAGE_CACHE.setCacheFolder(UploadContractActivity.DEFAULT_CACHE_FOLDER);

        dbHelper = getHelper();
        userId = getCurrentUserId();

        Intent intent = getIntent();
        rentType = intent.getIntExtra("rentType", RentTypeEnum.HOUSE.getValue());
        if (rentType == RentTypeEnum.SHOPS_OFFICE.getValue()) {
            cookieName = "rentShop";
        }

        isCheck = intent.getBooleanExtra("isCheck", false);
        if (isCheck) {
            setHeaderTitle(uploadContract);
            buttonNext.setVisibility(View.GONE);
        } else {
            String rightText = noContract;
            setHeaderTitle(uploadContract, rightText, RentHouseDetailActivity_.class);

            showRightText();  //显示右侧文字
        }

        orderId = intent.getLongExtra("orderId", 0);
        if (orderId > 0) {
            // When editing, the stored order in the database is the source, and preferences go to
            // an order-specific file.
            cookieName = getEditOrderCookieName(orderId);
            getRentDataFromDb();//如果是编辑，从本地数据库中取
        } else {
            getRentDataFromCookies();
        }

        // 布局动画效果 只有3.0以上才能用
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            LayoutTransition mTransitioner = new LayoutTransition();
            gridViewPhotos.setLayoutTransition(mTransitioner);
        }

        // Computed after data loading but before onResume, which is the first point where the grid
        // is built.
        quarterScreenWidth = getScreenWidth() / 4;
        onPictureItemLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In read-only mode a long press is consumed but shows nothing.
                if (!isCheck) {
                    showAllDeleteImage();
                }
                return true;
            }
        };
        onAddPictureListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the current list again before leaving, in case it changed since the
                // last rebuild.
                UploadPictureManager.getInstance().setPictureInfoList(pictureInfoList);
                goToCameraActivity();
            }
        };

        onRemovePictureClickListener = new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // The size is read before removal. The list index equals the child index because
                // the add tile is always last.
                int originSize = pictureInfoList.size();

                PictureInfo pictureInfo = (PictureInfo) v.getTag();
                int position = pictureInfoList.indexOf(pictureInfo);
                pictureInfoList.remove(position);
                gridViewPhotos.removeViewAt(position);

                //当图片达到上限是，在移除一张图片后，重新显示“添加”按钮
                if (originSize == 10) {
                    showAddPictureBtn(originSize - 1);
                } else if (originSize == 1) {
                    gridViewPhotos.setVisibility(View.GONE);
                    relativeLayoutTakePhoto.setVisibility(View.VISIBLE);
                }
            }
        };

        showImageClickListener = new ShowImageClickListener();

        mInflater = LayoutInflater.from(this);

        //第一次进入页面，显示提示小气泡
        int alreadyCome = getIntDataFromSharePreferences("firstOpen", "alreadyComeToUploadContractActivity");
        if (alreadyCome == 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final AlertDialog dialog = builder.create();

            dialog.show();

            // The content view is set after show(), on the dialog's window, and the dialog is
            // anchored to the top right.
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_nocontract_tip);
            window.setGravity(Gravity.RIGHT | Gravity.TOP);
            window.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            // Saved right after showing, so the tip appears only on the first visit.
            saveDataToSharePreferences("firstOpen", "alreadyComeToUploadContractActivity", 1);
        }
    }

}
