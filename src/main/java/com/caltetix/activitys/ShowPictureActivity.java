/*
 * Shows the current contract's images as swipeable pages in a ViewPager. An intent extra picks
 * either the contract scans or the house photos. A one-based "n/total" title tracks the page, and
 * the user can delete the visible image with a POST request. onCreate reads the extras, builds one
 * ImageView per list entry tagged with that image's uuid, then attaches the adapter and jumps to
 * the start page. The shared field position follows the page-change listener and decides both the
 * title and which entry a delete removes from the application-wide contract lists.
 */
package com.caltetix.activitys;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.widgets.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ShowPictureActivity extends BaseActivity {

    /**
     * Intent extra keys read by getDataFromIntent; callers pass the start page, the image category
     * code and whether deleting is allowed.
     */
    public static final String INIT_PARAM_IMAGE_POSITION = "position";
    public static final String INIT_PARAM_IMAGE_TYPE = "imageCategory";
    public static final String INIT_PARAM_IS_EDIT = "isEdit";
    private static final String TAG = "ShowPictureActivity";
    /**
     * Compared against the RentContract code; any other value selects the house image list.
     */
    private int imgCategory;
    /**
     * Index of the page on screen, kept in step by onPageSelected and used to pick the entry to
     * delete.
     */
    private int position;
    private boolean isEdit;
    /**
     * Cached entry count returned by the adapter's getCount, so it must be recomputed after every
     * list change.
     */
    private int dataListSize;
    /**
     * Parallel to the chosen list: index i holds the view for entry i.
     */
    private List<ImageView> imageViewList;
    private ImageAdapter imageAdapter;
    private ImageLoader.ImageListener imageListener;
    /**
     * uuid of the image most recently sent for deletion.
     */
    private String uuid;
    private ProgressDialog progressDialog;

    @ViewById
    ViewPager vPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Order matters: the category must be read before getDataListSize picks a list, and
        // dataListSize must exist before initView builds the title and before the adapter is
        // created.
        getDataFromIntent();
        progressDialog = getProgressDialog(this);
        imageViewList = new ArrayList<>();
        dataListSize = getDataListSize();
        initView();
        initImageView();
        createAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void getDataFromIntent() {
        // Missing extras default to contract images, the first page and editing enabled.
        imgCategory = getIntent().getIntExtra(INIT_PARAM_IMAGE_TYPE, ImgCategoryEnum.RentContract.getCode());
        position = getIntent().getIntExtra(INIT_PARAM_IMAGE_POSITION, 0);
        isEdit = getIntent().getBooleanExtra(INIT_PARAM_IS_EDIT, true);
    }


    private void createAdapter() {
        imageAdapter = new ImageAdapter();
        vPager.setAdapter(imageAdapter);
        vPager.addOnPageChangeListener(new onPagerChangeListener());
        // Set after the adapter is attached, so a passed position of 2 opens on the third image.
        vPager.setCurrentItem(position);
    }


    private void initView() {
        // The title is one-based: position 0 with three images reads "1/3".
        setContentView(R.layout.activity_show_picture);
        initHeadView();
        //设置标题
        setCenterTitle((position + 1) + "/" + dataListSize);
    }

    private int getDataListSize() {
        return isContractImg() ? ZFBApplication.mContractInfo.getContractImgList().size() : ZFBApplication.mContractInfo.getContractHouseImgList().size();
    }

    private void initImageView() {
        imageViewList.clear();
        // Each view shows the loading icon both while loading and on error, and its uuid tag links
        // the page to the server record for deletion and for findViewWithTag.
        for (int i = 0; i < dataListSize; i++) {
            String imgUrl;
            String uuid;
            if (isContractImg()) {
                imgUrl = ZFBApplication.mContractInfo.getContractImgList().get(i).getImgUrl();
                uuid = ZFBApplication.mContractInfo.getContractImgList().get(i).getUuid();
            } else {
                imgUrl = ZFBApplication.mContractInfo.getContractHouseImgList().get(i).getImgUrl();
                uuid = ZFBApplication.mContractInfo.getContractHouseImgList().get(i).getUuid();
            }
            ImageView img = new ImageView(this);
            img.setPadding(10, 10, 10, 10);
            // Overwritten on every pass, so the field keeps only the last view's listener.
            imageListener = ImageLoader.getImageListener(img, R.mipmap.icon_img_loading, R.mipmap.icon_img_loading);
            ZFBApplication.getInstance().getImageLoader().get(imgUrl, imageListener);
            img.setTag(uuid);
            imageViewList.add(img);
        }
    }

    private boolean isContractImg() {
        return imgCategory == ImgCategoryEnum.RentContract.getCode();
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setRightImageResource(R.mipmap.icon_delete_img);
        // Without edit rights the delete icon is hidden, so deletePicture cannot be reached.
        if (!isEdit) {
            hideRightView();
        }
    }


    @Click(R.id.rightImageView)
        //删除图片
    void deletePicture() {
        // The uuid comes from the tag of the view at the current position.
        uuid = (String) imageViewList.get(position).getTag();
        deletePictureBy(uuid);
    }

    /**
     * Shows the progress dialog, then posts the category and uuid. The request is queued under TAG
     * so doBackwardAction can cancel it.
     */
    public void deletePictureBy(final String uuid) {
        ZFBLog.e(TAG, "deletePictureBy===" + uuid);
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                showBottomToast("图片删除成功");
                // Removes by index, not by uuid, so position must still point at the page that was
                // deleted.
                if (isContractImg()) {
                    ZFBApplication.mContractInfo.getContractImgList().remove(position);
                } else {
                    ZFBApplication.mContractInfo.getContractHouseImgList().remove(position);
                }
                //如果删除完毕，直接返回
                dataListSize = getDataListSize();
                // Deleting the last remaining image closes the screen instead of rebuilding empty
                // pages.
                if (dataListSize == 0) {
                    imageAdapter.notifyDataSetChanged();
                    doBackwardAction();

                } else {
                    //更新顶部标题
                    if (position + 1 > dataListSize) {
                        // Reached when the final page was deleted: with position 2 and three
                        // images, the size drops to 2 and the title reads "2/2", naming the new
                        // last page.
                        setCenterTitle((position) + "/" + dataListSize);
                    } else {
                        setCenterTitle((position + 1) + "/" + dataListSize);
                    }
                    // The view list is rebuilt from the shortened data and the adapter is
                    // reattached, then position is selected again so the pager resumes near the
                    // deleted page.
                    vPager.removeView(vPager.findViewWithTag(uuid));
                    imageAdapter.notifyDataSetChanged();
                    initImageView();
                    vPager.setAdapter(imageAdapter);
                    vPager.setCurrentItem(position);
                }
            }
        };
        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                // Both the log and the toast use the message that RequestResultEnum maps from the
                // failure code.
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return RequestResultEnum.getMsgFromCode(code);
            }
        };
        ZFBStringRequest request = new ZFBStringRequest(Request.Method.POST, "http://api.example/app/%s/delete-image", succeedListener, failureListener);
        HashMap<String, String> params = new HashMap<>();
        // The category is sent as its decimal string, such as the code that isContractImg compares
        // against.
        params.put("imageCategory", "" + imgCategory);
        params.put("imageUUID", uuid);
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }


    @Click(R.id.headview_back_tv)
    void backOnClick() {
        doBackwardAction();
    }

    @Override
    protected void doBackwardAction() {
        // Cancels requests still queued under TAG before this activity is finished through
        // AppManager.
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key runs doBackwardAction and is then still passed to the superclass
            // handler.
            case KeyEvent.KEYCODE_BACK:
                doBackwardAction();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The pages are the prebuilt ImageViews. instantiateItem adds the view at an index and returns
     * it as the page key, and isViewFromObject matches keys by identity.
     */
    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return dataListSize;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes by index, which only matches while imageViewList has the same order as the
            // pages.
            container.removeView(imageViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViewList.get(position));
            return imageViewList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged discard every existing page, so a
            // delete rebuilds all pages instead of reusing stale views.
            return POSITION_NONE;
        }
    }

    private class onPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Stores the newly selected index for deletion and refreshes the one-based title.
            position = pos;
            setCenterTitle((position + 1) + "/" + dataListSize);
        }
    }

}
