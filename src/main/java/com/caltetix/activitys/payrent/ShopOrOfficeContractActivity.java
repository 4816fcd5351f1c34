/*
 * Form for the shop or office premises of a rental contract. It edits a clone of the ContractHouse
 * in ZFBApplication.mContractInfo and posts it either to create the contract or to update the
 * house, depending on the actionType extra. Images are picked through UploadPictureActivity_,
 * compressed and uploaded by ImageUploadTask; the handler then appends each returned ContractImg
 * to the shared image list and rebuilds the grid. completeContract copies the fields into the
 * clone, validates it, requires at least one image and then calls postContract. The clone replaces
 * the shared house only on success, while the image list and the contract's houseUUID change
 * earlier. After a create it refreshes the home data; after an edit it returns RESULT_OK.
 */
package com.caltetix.activitys.payrent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.activitys.UploadPictureActivity_;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.entitys.ContractHouse;
import com.caltetix.marsbase.entitys.ContractImg;
import com.caltetix.marsbase.enums.ActionTypeEnum;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.ImageUploadTask;
import com.caltetix.marsbase.utils.ImageUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.marsbase.widgets.WithClearIconEditText;
import com.caltetix.views.GridViewPhoto;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ShopOrOfficeContractActivity extends BaseActivity {
    /**
     * Matched in onActivityResult to recognise the picture chosen in UploadPictureActivity_.
     */
    private static final int REQUEST_CODE_UPLOAD_CONTRACT = 13;
    /**
     * Also the tag for this screen's network requests, used by doBackwardAction to cancel them.
     */
    private static final String TAG = "ShopOrOfficeContractActivity";
    @ViewById WithClearIconEditText shopOrOfficeNameEditText;
    @ViewById TextView addressTextView;
    @ViewById TextView textViewName;
    @ViewById GridViewPhoto gridViewPhotos;
    @ViewById LinearLayout takePhotoPicker;
    @ViewById WithClearIconEditText detailAddressEditText;
    @ViewById Button completeContractButton;
    /** 操作类型：创建或编辑 */
    private int actionType;
    /** 请求接口地址 */
    private String url;
    private LayoutInflater mInflater;
    private View.OnClickListener onAddPictureListener;
    private GridViewPhoto.OnDeleteImgListener onDeleteImgListener;
    /**
     * All form edits go here; it is copied back into mContractInfo only in postContract's success
     * callback.
     */
    private ContractHouse cloneContractHouse;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        AppManager.getAppManager().addActivity(this);
        progressDialog = getProgressDialog(this);
        mInflater = LayoutInflater.from(this);
        // With no extra, the screen behaves as a create.
        actionType = getIntent().getIntExtra("actionType",ActionTypeEnum.CREATE.getCode());
        // Views are bound on setContentView inside initView, so this must precede the button text
        // change below.
        initView();
        // Create endpoint by default; an edit switches to the house update endpoint and relabels
        // the button.
        url = "https://api.rentpay.example/saturn/%s/contract/create";
        if (isEditContractHouse()) {
            completeContractButton.setText(R.string.finish);
            url = "https://api.rentpay.example/saturn/%s/contract-house/update";
        }
        ContractHouse contractHouse = ZFBApplication.mContractInfo.getContractHouse();
        // The setters in saveDetailInfo act on this copy, so the shared house keeps its values if
        // the post fails or the user leaves.
        cloneContractHouse = contractHouse.clone();
        // Runs after the clone exists because it reads the name and address from it.
        initData();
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

    private void initData() {
        shopOrOfficeNameEditText.setEditText(cloneContractHouse.getHouseName());
        detailAddressEditText.setEditText(cloneContractHouse.getAddr());
        initGridViewPhotos();
    }

    private boolean isCreateContractHouse() {
        return actionType == ActionTypeEnum.CREATE.getCode();
    }

    private boolean isEditContractHouse(){
        return actionType == ActionTypeEnum.EDIT.getCode();
    }

    private void initView() {
        setContentView(R.layout.activity_shop_or_office_contract);
        initHeadView();
        shopOrOfficeNameEditText.setClearIcon(R.mipmap.icon_delete);
        detailAddressEditText.setClearIcon(R.mipmap.icon_delete);

        // The labels follow the contract type: office wording for office contracts, shop wording
        // for everything else.
        if (ZFBApplication.mContractInfo.getContract().isOfficeContract()) {
            updateUiForOffice();
        } else {
            updateUiForShop();
        }
        // Both run before initData, which hands the photo sizes and the two listeners to the grid
        // in initGridViewPhotos.
        initPhotoWidthAndHeight();
        initPictureListener();
    }

    private void initGridViewPhotos() {
        // With no images, the picker is shown and nothing is built. Otherwise the grid is cleared
        // and rebuilt from scratch, as happens after every upload.
        if (isShowTakePhotoPicker()) return;
        gridViewPhotos.removeAllViews();
        gridViewPhotos.initGridViewPhoto(mInflater, imgHeight, imgWidth, ImgCategoryEnum.RentContract.getCode(), onAddPictureListener, onDeleteImgListener);
    }

    /**
     * Besides answering, it switches visibility between the grid and the picker to match the
     * shared image list.
     */
    private boolean isShowTakePhotoPicker() {
        if (ZFBApplication.mContractInfo.getContractImgList().isEmpty()) {
            gridViewPhotos.removeAllViews();
            gridViewPhotos.setVisibility(View.GONE);
            takePhotoPicker.setVisibility(View.VISIBLE);
            return true;
        }
        takePhotoPicker.setVisibility(View.GONE);
        gridViewPhotos.setVisibility(View.VISIBLE);
        return false;
    }


    private void initPictureListener() {
        onAddPictureListener = new View.OnClickListener(){
            @Override public void onClick(View v) {
                addPicture();
            }
        };

        onDeleteImgListener = new GridViewPhoto.OnDeleteImgListener() {
            @Override public void onDelete(int position) {
                // The shared list is trimmed before the view at the same index, keeping the grid
                // and the list aligned. Removing the last image brings the picker back.
                ZFBApplication.mContractInfo.getContractImgList().remove(position);
                gridViewPhotos.removeViewAt(position);
                gridViewPhotos.isShowAddPictureButtonAfterDel();
                isShowTakePhotoPicker();
            }
        };
    }

    private void addPicture(){
        // The chosen path comes back through onActivityResult with REQUEST_CODE_UPLOAD_CONTRACT.
        startActivityForResult(UploadPictureActivity_.class, null, REQUEST_CODE_UPLOAD_CONTRACT);
    }

    private void updateUiForShop() {
        addressTextView.setText(getString(R.string.shop_address));
        textViewName.setText(getString(R.string.shop_name));
        detailAddressEditText.setEditTextHint(getString(R.string.import_shop_address));
        shopOrOfficeNameEditText.setEditTextHint(getString(R.string.import_shop_name));
    }

    private void updateUiForOffice() {
        addressTextView.setText(getString(R.string.office_address));
        textViewName.setText(getString(R.string.office_name));
        detailAddressEditText.setEditTextHint(getString(R.string.import_office_address));
        shopOrOfficeNameEditText.setEditTextHint(getString(R.string.import_office_name));
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        if (ZFBApplication.mContractInfo.getContract().isShopContract()) {
            setCenterTitle(getString(R.string.shop_contract));
        } else {
            setCenterTitle(getString(R.string.office_contract));
        }
        // This is the help icon; its click (btn_right) opens LeaseDescriptionActivity_.
        setRightImageResource(R.mipmap.icon_help);
    }

    @Override
    protected void doBackwardAction() {
        // Cancels this screen's tagged requests before finishing through AppManager.
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(this);
    }


    @Click(R.id.imageView_back)
    void clickBack() {
        doBackwardAction();
    }

    @Click(R.id.btn_right)
    void onClickLeaseDescription() {
        startActivity(LeaseDescriptionActivity_.class, null);
    }

    @Click(R.id.take_photo_picker)
    void uploadContractHouseImage(){
        addPicture();
    }

    @Click(R.id.screen)
    void hideDeleteImage(){
        // Tapping the background hides the delete marks shown on the photos.
        gridViewPhotos.hideAllDeleteImages();
    }


    @Click(R.id.complete_contract)
    void completeContract() {
        ZFBLog.e(TAG, "completeContract");
        try {
            // Fields are copied first so the check sees the typed values; a CheckException from
            // the check ends here with its message as a toast.
            saveDetailInfo();
            cloneContractHouse.checkContractShopOrOffice();
            // The image check comes after the field check, so field errors are reported first.
            if (ZFBApplication.mContractInfo.getContractImgList().isEmpty()) {
                showBottomToast(CheckResultEnum.CONTRACT_SHOP_OR_OFFICE_ERROR_EMPTY_IMAGE.getMsg());
            } else {
                postContract(url);
            }
        } catch (CheckException e) {
            showBottomToast(e.getMsg());
        }
    }

    private void saveDetailInfo() {
        cloneContractHouse.setHouseName(shopOrOfficeNameEditText.getText());
        cloneContractHouse.setAddr(detailAddressEditText.getText());
        cloneContractHouse.setCreateIp(getIPAddress(this));
        // The house image flag is always sent as false, and the house type follows the contract.
        cloneContractHouse.setHasHouseImg(false);
        cloneContractHouse.setHouseType(ZFBApplication.mContractInfo.getContract().getType());
        // This changes the shared contract before the request, so it stays set even if the post
        // fails.
        ZFBApplication.mContractInfo.getContract().setHouseUUID(cloneContractHouse.getUuid());
    }

    private void postContract(final String url) {
        ZFBLog.e(TAG, "postContract==url=" + url);
        progressDialog.show();
        ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
            @Override
            public void onSucceed(String data) {
                progressDialog.cancel();
                ZFBLog.e(TAG, data);
                // The only place the edited clone replaces the shared house.
                ZFBApplication.mContractInfo.setContractHouse(cloneContractHouse);
                showBottomToast(isCreateContractHouse() ? CheckResultEnum.CONTRACT_CREATE_SUCCESS.getMsg() : CheckResultEnum.CONTRACT_EDIT_SUCCESS.getMsg());
                if (isCreateContractHouse()) {
                    RefreshHomeData();
                    AppManager.getAppManager().finishUpActivity();
                } else {
                    setResult(RESULT_OK);
                    doBackwardAction();
                }
            }
        };

        ZFBRequestFailure failureListener = new ZFBRequestFailure() {
            @Override
            public void onFailure(int code) {
                progressDialog.cancel();
                // Unlike the search screen, the mapped message is shown to the user as well as
                // logged.
                ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorCodeMapping(code));
                showBottomToast(errorCodeMapping(code));
            }

            @Override
            public String errorCodeMapping(int code) {
                return CheckResultEnum.getMsgFromCode(code);
            }
        };

        final ZFBStringRequest request = new ZFBStringRequest(1, url, succeedListener, failureListener);
        final HashMap<String, String> params = new HashMap<>();
        // A create sends the whole contract as JSON; an edit sends only its uuid. Both send the
        // clone.
        if (isCreateContractHouse()) {
            params.put("contract", JSONObject.toJSONString(ZFBApplication.mContractInfo.getContract()));
        } else {
            params.put("contractUUID", ZFBApplication.mContractInfo.getContract().getUuid());
        }
        params.put("contractHouse", JSONObject.toJSONString(cloneContractHouse));
        request.setParamsData(params);
        ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and super.onActivityResult is reached only for them.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPLOAD_CONTRACT:
                    // The picker activity returns the file path under the "imgPath" extra.
                    final String imgPath = (String) data.getExtras().get("imgPath");
                    postHouseContractImage(imgPath);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void postHouseContractImage(String imgPath) {
        String compressedImagePath = ImageUtil.compressedImage(imgPath);
        // A null path means compression failed: a toast is shown and no upload starts.
        if (compressedImagePath == null) {
            showBottomToast(CheckResultEnum.UPDATE_IMAGE_FAILED.getMsg());
            return;
        }
        // The arguments are the upload endpoint, the compressed file, the contract uuid and the
        // image category code. Completion arrives on the handler below.
        new ImageUploadTask(this, handler).execute(
                "https://wechat.rentpay.example/luna/%s/uploadImage",
                compressedImagePath,
                ZFBApplication.mContractInfo.getContract().getUuid(),
                String.valueOf(ImgCategoryEnum.RentContract.getCode())
        );
    }

    /** 图片上传完成后，加入合同图片列表并刷新 */
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, so
        // this runs on the UI thread. Only MSG_CODE_IMAGE_UPLOAD is handled, and msg.obj must be a
        // ContractImg.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ImageUploadTask.MSG_CODE_IMAGE_UPLOAD:
                    final ContractImg contractImg = (ContractImg) msg.obj;
                    ZFBApplication.mContractInfo.getContractImgList().add(contractImg);
                    // Rebuilding the grid also swaps the picker for the grid after the first image
                    // arrives.
                    initGridViewPhotos();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After doBackwardAction, the super call still applies the default back handling.
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }

}
