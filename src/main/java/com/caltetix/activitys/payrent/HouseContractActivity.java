/*
 * Shows the house-contract screen, where the user attaches photos of a signed lease and then
 * submits the house details to the server. Photos come back from the picture activity through
 * onActivityResult and are compressed and uploaded by ImageUploadTask. The handler then appends
 * each returned ContractImg to the shared image list in ZFBApplication.mContractInfo and redraws
 * the grid. Submitting works only once that list is non-empty, and it posts a copy of the shared
 * ContractHouse. The actionType extra read in onCreate decides the URL, the button label, the
 * request fields and what happens after a successful post.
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
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.ImageUploadTask;
import com.caltetix.marsbase.utils.ImageUtil;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.GridViewPhoto;
import com.caltetix.views.guide.DialogGuide;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class HouseContractActivity extends BaseActivity {
	@ViewById
	Button completeContractButton;
	@ViewById
	LinearLayout takePhotoPicker;
	@ViewById
	LinearLayout fillInMsg;
	@ViewById
	GridViewPhoto gridViewPhotos;
	@ViewById
	TextView fillInContract;
	
	/**
	 * Copy of the shared ContractHouse, taken in onCreate. It is what gets submitted, and in edit
	 * mode it is set as the shared house only after the server accepts it.
	 */
	private ContractHouse cloneContractHouse;
	
	/**
	 * Matched in onActivityResult so that only results from the picture activity are handled.
	 */
	private static final int REQUEST_CODE_UPLOAD_CONTRACT = 11;

	private LayoutInflater mInflater;

	/**
	 * Set in onCreate: the create endpoint by default, replaced by the update endpoint when
	 * editing.
	 */
	private String url;// 服务器地址
	private static final String TAG = "HouseContractActivity";

	private View.OnClickListener onAddPictureListener;
	private GridViewPhoto.OnDeleteImgListener onDeleteImgListener;

	protected ProgressDialog progressDialog;
	private static final String INIT_PARAM_CONTRACT = "contract";
	private static final String INIT_PARAM_CONTRACT_HOUSE = "contractHouse";
	/**
	 * Mode from the launching intent. It defaults to CREATE when the extra is missing, so only a
	 * different code puts the screen in edit mode.
	 */
	private int actionType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZFBLog.e(TAG, "onCreate");

		AppManager.getAppManager().addActivity(this);
		progressDialog = getProgressDialog(this);
		
		Intent intent = getIntent();
		actionType = intent.getIntExtra("actionType", ActionTypeEnum.CREATE.getCode());
		// The layout must be set before the label change below touches completeContractButton.
		initView();

		url = "https://rent-service.example/saturn/%s/contract/create";
		if (!isCreateHouseContract()) {
			url = "https://rent-service.example/saturn/%s/contract-house/update";
			completeContractButton.setText(R.string.finish);
		}

		ContractHouse contractHouse = ZFBApplication.mContractInfo.getContractHouse();
		cloneContractHouse = contractHouse.clone();
		
		isShowGuide();
	}

	private boolean isCreateHouseContract() {
		return actionType == ActionTypeEnum.CREATE.getCode();
	}
	
	/**
	 * Shows the guide dialog when the stored flag reads false; its confirm callback calls
	 * firstEnterCreateContract.
	 */
	private void isShowGuide() {
		boolean isFirstEnterHouseItems = SharedPreferencesUtil.getIsFirstEnterCreateContract();
		if(!isFirstEnterHouseItems) {
			DialogGuide.createGuideTwo(this, new DialogGuide.onConfirmListener() {
				@Override
				public void onConfirm() {
					SharedPreferencesUtil.firstEnterCreateContract();
				}
			});
		}	
	}

	private void initView() {
		setContentView(R.layout.activity_house_contract);
		initHeadView();
		initPhotoWidthAndHeight();
		initPictureListener();
		mInflater = LayoutInflater.from(this);
		// In edit mode the fill-in area is hidden but still takes its space, because it is
		// INVISIBLE rather than GONE.
		if (!isCreateHouseContract()) {
			fillInMsg.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so the grid follows the shared image list even if it changed while
		// another screen was on top.
		initTakePhotoPicker();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initPictureListener() {
		onAddPictureListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPicture();
			}
		};

		// Removes the image at position from both the shared list and the grid, so list index and
		// child index must stay aligned. Deleting the last image makes isShowTakePhotoPicker
		// switch back to the empty picker.
		onDeleteImgListener = new GridViewPhoto.OnDeleteImgListener() {

			@Override
			public void onDelete(int position) {
				ZFBApplication.mContractInfo.getContractImgList().remove(position);
				gridViewPhotos.removeViewAt(position);
				gridViewPhotos.isShowAddPictureButtonAfterDel();
				isShowTakePhotoPicker();
			}
		};
	}

	@Override
	protected void initHeadView() {
		findHeadView();
		setCenterTitle(getString(R.string.house_contract));
		setRightImageResource(R.mipmap.icon_help);
	}

	@Override
	protected void doBackwardAction() {
		AppManager.getAppManager().finishActivity(this);
	}

	@Click(R.id.back)
	void onClickBack() {
		doBackwardAction();
	}

	@Click(R.id.view_lease_description)
	void onClickLeaseDescription() {
		startActivity(LeaseDescriptionActivity_.class, null);

	}

	@Click(R.id.fillInHouseContract)
	void goToFillIn() {
		Bundle bundle = new Bundle();
		// Always opens the fill-in screen in create mode, whatever this screen's own mode is.
		bundle.putInt("actionType", ActionTypeEnum.CREATE.getCode());
		startActivity(FillInHouseContractActivity_.class, bundle);
	}

	@Click(R.id.upload_contract)
	void uploadContract() {
		addPicture();
	}

	private void addPicture() {
		startActivityForResult(UploadPictureActivity_.class, null, REQUEST_CODE_UPLOAD_CONTRACT);

	}

	@Click(R.id.create_contract)
	void completeContract() {
		// At least one contract image is required; with an empty list only a toast is shown and
		// nothing is sent.
		if (ZFBApplication.mContractInfo.getContractImgList().isEmpty()) {
			showBottomToast(CheckResultEnum.CONTRACT_HOUSE_ERROR_EMPTY_IMAGE.getMsg());
		} else {
			// saveDetailInfo runs first so that the client IP and the contract's house UUID are
			// included in the post.
			saveDetailInfo(cloneContractHouse);
			postContract(cloneContractHouse);
		}
	}

	private void saveDetailInfo(ContractHouse cloneContractHouse) {
		cloneContractHouse.setCreateIp(getIPAddress(this));
        ZFBApplication.mContractInfo.getContract().setHouseUUID(cloneContractHouse.getUuid());
	}

	private void postContract(final ContractHouse cloneContractHouse) {
		ZFBLog.e(TAG, "postContract");
		progressDialog.show();
		ZFBRequestSucceed<String> requestSucceedListener = new ZFBRequestSucceed<String>() {

			@Override
			public void onSucceed(String data) {
				ZFBLog.e(TAG, data);
				progressDialog.cancel();
				showBottomToast(isCreateHouseContract() ? CheckResultEnum.CONTRACT_CREATE_SUCCESS.getMsg() : CheckResultEnum.CONTRACT_EDIT_SUCCESS.getMsg());
				if(isCreateHouseContract()) {
					RefreshHomeData();
					AppManager.getAppManager().finishUpActivity();
				} else {    
					// Edit mode only: the submitted copy becomes the shared house, and RESULT_OK
					// tells the caller the edit went through.
					ZFBApplication.mContractInfo.setContractHouse(cloneContractHouse);
					setResult(RESULT_OK);
					doBackwardAction();
				}
			}
		};

		ZFBRequestFailure requestFailureListener = new ZFBRequestFailure() {

			@Override
			public void onFailure(final int code) {
				progressDialog.cancel();
				// The numeric failure code is turned into a user-facing message through
				// RequestResultEnum.
				final String errorMsg = errorCodeMapping(code);
				ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorMsg);
				showBottomToast(errorMsg);
			}

			@Override
			public String errorCodeMapping(int code) {
				return RequestResultEnum.getMsgFromCode(code);
			}
		};

		ZFBStringRequest request = new ZFBStringRequest(1, url, requestSucceedListener, requestFailureListener);
		HashMap<String, String> params = new HashMap<String, String>();
		// Create sends the whole contract as JSON, while edit sends only its UUID; both send the
		// house copy as JSON.
		if( isCreateHouseContract() ) {
			params.put(INIT_PARAM_CONTRACT, JSONObject.toJSONString(ZFBApplication.mContractInfo.getContract()));
		} else {
			params.put("contractUUID", ZFBApplication.mContractInfo.getContract().getUuid());
		}
		params.put(INIT_PARAM_CONTRACT_HOUSE, JSONObject.toJSONString(cloneContractHouse));
		request.setParamsData(params);
		// Queued under TAG, so requests from this screen can be found by that tag.
		ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
	}

	@Click(R.id.image_view_layout)
	void hideDeleteImage() {
		gridViewPhotos.hideAllDeleteImages();
	}

	/**
	 * isShowTakePhotoPicker both sets visibility and reports the empty case, so the grid is
	 * rebuilt from scratch only when at least one image exists.
	 */
	private void initTakePhotoPicker() {
		if (!isShowTakePhotoPicker()) {
			gridViewPhotos.removeAllViews();
			gridViewPhotos.initGridViewPhoto(mInflater, imgHeight, imgWidth, ImgCategoryEnum.RentContract.getCode(), onAddPictureListener, onDeleteImgListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, and only for the upload request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_UPLOAD_CONTRACT:
				postHouseContractImage((String) data.getExtras().get("imgPath"));
				break;
			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void postHouseContractImage(final String path) {
		// The upload uses a compressed copy of the image; a null path from compression ends the
		// attempt with a toast and adds nothing.
		String compressedPath = ImageUtil.compressedImage(path);
		if (compressedPath == null) {
			showBottomToast(CheckResultEnum.UPDATE_IMAGE_FAILED.getMsg());
		} else {
			// Uploads in the background under the contract UUID and the rent-contract category,
			// and the result comes back through handler.
			new ImageUploadTask(HouseContractActivity.this, handler).execute("https://upload-service.example/luna/%s/uploadImage", compressedPath, ZFBApplication.mContractInfo.getContract()
					.getUuid(), String.valueOf(ImgCategoryEnum.RentContract.getCode()));
		}
	}

	/**
	 * Created along with the activity on the main thread, so its messages run there and can change
	 * the list and the grid directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// These messages carry the uploaded ContractImg in obj. It is appended, and
			// then the grid is redrawn.
			case ImageUploadTask.MSG_CODE_IMAGE_UPLOAD:
				ContractImg contractImg = (ContractImg) msg.obj;
				ZFBApplication.mContractInfo.getContractImgList().add(contractImg);
				initTakePhotoPicker();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns true when the image list is empty, after clearing and hiding the grid and showing
	 * the picker. Otherwise it shows the grid and returns false without redrawing it.
	 */
	private boolean isShowTakePhotoPicker() {
		boolean isDraw = false;
		if (ZFBApplication.mContractInfo.getContractImgList().isEmpty()) {
			gridViewPhotos.removeAllViews();
			gridViewPhotos.setVisibility(View.GONE);
			takePhotoPicker.setVisibility(View.VISIBLE);
			isDraw = true;
		} else {
			takePhotoPicker.setVisibility(View.GONE);
			gridViewPhotos.setVisibility(View.VISIBLE);
		}

		return isDraw;
	}

	
	
	/**
	 * The back key finishes through AppManager before the default key handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }
}
