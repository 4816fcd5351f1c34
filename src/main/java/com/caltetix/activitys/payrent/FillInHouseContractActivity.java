/*
 * Collects the details of a rented house for a contract, either while creating a new contract or
 * editing an existing one, and sends them to the server. Every dialog, the cell search result and
 * the address field write into a cloned ContractHouse, so the shared record in
 * ZFBApplication.mContractInfo only changes on back in create mode or after a successful edit.
 * Photos skip the clone: each uploaded image goes straight into the shared image list, and the
 * grid is rebuilt from that list. Completing runs saveDetailInfo, checkContractHouse and
 * postContract in that order, and a failed check stops before any request is sent.
 */
package com.caltetix.activitys.payrent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.activitys.UploadPictureActivity_;
import com.caltetix.listener.FurnitureDialogConfirmListener;
import com.caltetix.listener.HouseTypeConfirmListener;
import com.caltetix.listener.ProvinceCityAreaConfirmListener;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.marsbase.entitys.Cell;
import com.caltetix.marsbase.entitys.ContractHouse;
import com.caltetix.marsbase.entitys.ContractHouseImg;
import com.caltetix.marsbase.enums.ActionTypeEnum;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.marsbase.exceptions.CheckException;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.ImageUploadTask;
import com.caltetix.marsbase.utils.ImageUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.GridViewPhoto;
import com.caltetix.views.dialog.HouseFurnitureDialog;
import com.caltetix.views.dialog.ProvinceCityAreaDialog;
import com.caltetix.views.dialog.RoomHallCountDialog;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class FillInHouseContractActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell a returned photo path (22) from a returned
	 * cell search result (14).
	 */
	private static final int REQUEST_CODE_GET_PICTURE = 22;
	private static final int REQUEST_CODE_GET_CELL = 14;
	private static final String INIT_PARAM_CONTRACT = "contract";
	private static final String INIT_PARAM_CONTRACT_HOUSE = "contractHouse";
	private static final String TAG = "FillInHouseContractActivity";

	/**
	 * Stores the picked room and hall counts on the clone, then redraws the house type text from
	 * the clone rather than from the dialog values.
	 */
	private HouseTypeConfirmListener houseTypeConfirmListener = new HouseTypeConfirmListener() {
		@Override
		public void onConfirm(int roomCount, int hallCount) {
			cloneContractHouse.saveContractHouseRoomAndHall(roomCount, hallCount);
			updateHouseTypeContent();
		}
	};

	private FurnitureDialogConfirmListener furnitureDialogConfirmListener = new FurnitureDialogConfirmListener() {

		@Override
		public void onConfirm(String furnitures) {
			cloneContractHouse.setFurniture(furnitures);
			updateFurnitureContent(cloneContractHouse.getFurniture());
		}
	};

	/**
	 * Only the three codes are stored; the displayed names come from formatedLocation with
	 * geoData, not from the names the dialog passes.
	 */
	private ProvinceCityAreaConfirmListener provinceCityAreaConfirmListener = new ProvinceCityAreaConfirmListener() {
		@Override
		public void onConfirm(String provinceCode, String provinceName, String cityCode, String cityName, String areaCode, String areaName) {
			cloneContractHouse.setProvinceCode(provinceCode);
			cloneContractHouse.setCityCode(cityCode);
			cloneContractHouse.setAreaCode(areaCode);
			updateLocationContent(cloneContractHouse);
		}
	};

	@ViewById
	GridViewPhoto gridViewPhotos;

	@ViewById
	TextView cellContent;

	@ViewById
	RelativeLayout cellPicker;

	@ViewById
	EditText detailAddress;

	@ViewById
	TextView houseTypeContent, furnitureContent, locationContent, msgContent;

	@ViewById
	Button completeContractButton;

	/**
	 * Overwritten by each cell search result; when false, the typed name is kept as the house name
	 * and the location is cleared.
	 */
	private Boolean isChoosedCell = false;
	private LayoutInflater mInflater;
	private GeoData geoData;
	private ProgressDialog progressDialog;
	private View.OnClickListener onAddPictureListener;
	private GridViewPhoto.OnDeleteImgListener onDeleteImgListener;

	/**
	 * Working copy of the shared contract house, made at the end of onCreate. Every edit on this
	 * screen lands here first.
	 */
	private ContractHouse cloneContractHouse;
	/**
	 * Create endpoint by default. onCreate swaps in the update endpoint when the screen is opened
	 * for editing.
	 */
	private String url;
	
	/**
	 * Read from the "actionType" extra and defaults to CREATE, so an intent without the extra
	 * opens the create flow.
	 */
	private int actionType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZFBLog.e(TAG, "onCreate");

		// Views marked @ViewById can only be used after setContentView inside initView, so
		// initView must run before initListener touches detailAddress.
		initView();
		AppManager.getAppManager().addActivity(this);

		mInflater = LayoutInflater.from(this);
		geoData = GeoData.getInstance(this);
		progressDialog = getProgressDialog(this);
		
		actionType = getIntent().getIntExtra("actionType", ActionTypeEnum.CREATE.getCode());

		initListener();

		url = "https://saturn.example/saturn/%s/contract/create";
		if (isEditContractHouse()) {
			completeContractButton.setText(R.string.finish);
			url = "https://saturn.example/saturn/%s/contract-house/update";
		}
		
		// Cloning means closing the screen in edit mode drops unsaved changes, because
		// doBackwardAction copies the clone back only in create mode.
		ContractHouse contractHouse = ZFBApplication.mContractInfo.getContractHouse();
		cloneContractHouse = contractHouse.clone();
	}

	private boolean isEditContractHouse() {
		return actionType == ActionTypeEnum.EDIT.getCode();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, not only the first, so returning from the cell search, picture
		// screen or a dialog redraws all fields from the clone.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initData() {
		updateContentOfCellInfo(cloneContractHouse);
		updateFurnitureContent(cloneContractHouse.getFurniture());
		updateHouseTypeContent();
		initGridViewPhoto();
	}

	/**
	 * Rebuilds the photo grid from scratch each time. The image list is read from ZFBApplication,
	 * so images added by the upload handler show up here.
	 */
	private void initGridViewPhoto() {
		gridViewPhotos.removeAllViews();
		gridViewPhotos.initGridViewPhoto(mInflater, imgHeight, imgWidth, ImgCategoryEnum.RentHouseSupporting.getCode(), onAddPictureListener, onDeleteImgListener);

		// With no images, the grid shows the add button with its text and msgContent is hidden;
		// with any images, msgContent is shown.
		if (ZFBApplication.mContractInfo.getContractHouseImgList().isEmpty()) {
			gridViewPhotos.showAddPictureButtonWithText(true);
			msgContent.setVisibility(View.GONE);
		} else {
			msgContent.setVisibility(View.VISIBLE);
		}
	}

	@Click(R.id.house_view)
	void clickGridViewPhotos() {
		gridViewPhotos.hideAllDeleteImages();
	}

	private void initView() {
		setContentView(R.layout.activity_fill_in_house_contract);
		initHeadView();
		initPhotoWidthAndHeight();
	}

	private void initListener() {
		onAddPictureListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				addPicture();

			}
		};

		// Removes the image from the shared list and then updates the grid in place. For example,
		// with three images, deleting position 1 leaves two and removes grid child 1. Deleting the
		// only image resets the grid to the add button with text.
		onDeleteImgListener = new GridViewPhoto.OnDeleteImgListener() {

			@Override
			public void onDelete(int position) {
				ZFBApplication.mContractInfo.getContractHouseImgList().remove(position);

				if (contractHouseImgIsEmpty()) {
					gridViewPhotos.removeAllViews();
					gridViewPhotos.showAddPictureButtonWithText(true);
				} else {
					gridViewPhotos.removeViewAt(position);
					gridViewPhotos.isShowAddPictureButtonAfterDel();
				}

			}
		};

		detailAddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String detailAddStr = s.toString().trim();
				// A blank or cleared field leaves the last address on the clone. saveDetailInfo
				// later overwrites it with the raw field text when the contract is completed.
				if (!StringUtil.isNullOrWhiteSpace(detailAddStr)) {
					cloneContractHouse.setAddr(detailAddStr);
				}
			}
		});

	}

	private boolean contractHouseImgIsEmpty() {
		return ZFBApplication.mContractInfo.getContractHouseImgList().size() == 0;
	}

	private void addPicture() {
		startActivityForResult(UploadPictureActivity_.class, null, REQUEST_CODE_GET_PICTURE);
	}

	@Override
	protected void initHeadView() {
		findHeadView();
		setCenterTitle(getString(R.string.house_contract));
		setRightImageResource(R.mipmap.icon_help);

	}

	/**
	 * In create mode the clone is written back to the shared record, so the draft survives leaving
	 * the screen. In edit mode nothing is written here.
	 */
	@Override
	protected void doBackwardAction() {
		if (isCreateContractHouse()) {
			ZFBApplication.mContractInfo.setContractHouse(cloneContractHouse);
		}
		
		// Cancels any request still queued under TAG, so a contract post in flight does not call
		// back after the screen is gone.
		ZFBApplication.getInstance().cancelPendingRequest(TAG);
		AppManager.getAppManager().finishActivity(this);
	}

	private boolean isCreateContractHouse() {
		return actionType == ActionTypeEnum.CREATE.getCode();
	}

	@Click(R.id.head_button_back)
	void clickBack() {
		doBackwardAction();
	}

	@Click(R.id.head_imagebutton_right)
	void onClickLeaseDescription() {
		startActivity(LeaseDescriptionActivity_.class, null);
	}

	@Click(R.id.cell_picker)
	void pickCell() {
		startActivityForResult(SearchCellActivity_.class, null, REQUEST_CODE_GET_CELL);
	}

	@Click(R.id.hideDeletePicture)
	void hideDeleteImage() {
		gridViewPhotos.hideAllDeleteImages();
	}

	private void updateHouseTypeContent() {
		houseTypeContent.setText(cloneContractHouse.formatedHouseType());
	}

	@Click(R.id.house_type_picker)
	void pickHouseType() {
		RoomHallCountDialog houseTypeDialog = new RoomHallCountDialog(this, houseTypeConfirmListener, cloneContractHouse.getRoomCount(), cloneContractHouse.getHallCount());
		houseTypeDialog.show();
	}

	private void updateFurnitureContent(String furniture) {
		furnitureContent.setText(furniture);
	}

	@Click(R.id.furniture_picker)
	void pickFurniture() {

		HouseFurnitureDialog furnitureDialog = new HouseFurnitureDialog(this, getString(R.string.configuration), furnitureDialogConfirmListener, cloneContractHouse.getFurniture());
		furnitureDialog.show();
	}

	private void updateLocationContent(ContractHouse house) {
		locationContent.setText(house.formatedLocation(geoData));
	}

	@Click(R.id.location_picker)
	void pickLocation() {
		ProvinceCityAreaDialog provinceCityAreaDialog = new ProvinceCityAreaDialog(
														this, getString(R.string.rent_localtion), provinceCityAreaConfirmListener,
														cloneContractHouse.getProvinceCode(), cloneContractHouse.getCityCode(), cloneContractHouse.getAreaCode());
		provinceCityAreaDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled search or picker, leaves the clone
		// untouched.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_GET_CELL: {
			// A missing flag counts as false, which takes the typed-name branch.
			isChoosedCell = data.getBooleanExtra("isChoosedCell", false);
			if (!isChoosedCell) {
				// a typed-in name without a chosen cell clears the location fields
				cloneContractHouse.setHouseName(data.getStringExtra("cellName"));
				cloneContractHouse.setProvinceCode(null);
				cloneContractHouse.setCityCode(null);
				cloneContractHouse.setAreaCode(null);
				cloneContractHouse.setAddr("");
				cellContent.setText(cloneContractHouse.getHouseName());
				locationContent.setText("");
				detailAddress.setText("");
				break;
			}

			// A chosen cell replaces name, address, city and area, and saveCellInfo derives the
			// province from the city code.
			Cell cell = (Cell) data.getExtras().getSerializable("cell");
			saveCellInfo(cell);
			updateContentOfCellInfo(cloneContractHouse);
		}
			break;
		case REQUEST_CODE_GET_PICTURE: {
			// The picture screen returns a local file path, which is compressed and uploaded
			// before anything is added to the list.
			String imgPath = (String) data.getExtras().get("imgPath");
			postContractHouseImg(imgPath);
		}

			break;

		}
	}

	/**
	 * Runs on the thread that built the activity and receives ImageUploadTask results. The image
	 * is appended to the shared list, never to the clone.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ImageUploadTask.MSG_CODE_IMAGE_UPLOAD:
				// image uploaded by ImageUploadTask
				ContractHouseImg contractHouseImg = (ContractHouseImg) msg.obj;
				ZFBApplication.mContractInfo.getContractHouseImgList().add(contractHouseImg);
				initGridViewPhoto();
				break;

			}
		}
	};

	private void postContractHouseImg(String imgPath) {
		String compressedImagePath = ImageUtil.compressedImage(imgPath);
		if (compressedImagePath == null) {
			showBottomToast(CheckResultEnum.UPDATE_IMAGE_FAILED.getMsg());
		} else {
			// The upload is keyed by the uuid of the shared contract house and the
			// supporting-photo category code; the handler receives the finished image. If
			// compression yields no path, only a toast is shown.
			new ImageUploadTask(this, handler).execute("https://wechat.example/luna/%s/uploadImage", compressedImagePath,
					ZFBApplication.mContractInfo.getContractHouse().getUuid(), String.valueOf(ImgCategoryEnum.RentHouseSupporting.getCode()));
		}

	}

	/**
	 * Shared by initData and the cell result. Setting detailAddress text also fires the
	 * TextWatcher, which copies a non-blank address back onto the clone.
	 */
	private void updateContentOfCellInfo(ContractHouse contractHouse) {
		updateLocationContent(contractHouse);
		cellContent.setText(contractHouse.getHouseName());
		detailAddress.setText(contractHouse.getAddr());

	}

	private void saveCellInfo(Cell cell) {
		cloneContractHouse.setCityCode(cell.getCityCode());
		cloneContractHouse.setAddr(cell.getAddr());
		cloneContractHouse.setAreaCode(cell.getAreaCode());
		cloneContractHouse.setHouseName(cell.getName());
		// Cell results carry no province, so it is looked up from the city code through geoData.
		cloneContractHouse.setProvinceCode(geoData.getProvinceCodeBy(cell.getCityCode()));
	}

	/**
	 * Order matters: saveDetailInfo fills the address, IP, house type and image flag before
	 * checkContractHouse validates them. A CheckException becomes a toast, and postContract is
	 * never reached.
	 */
	@Click(R.id.completeContractButton)
	void completeContract() {
		ZFBLog.e(TAG, "completeContract");
		try {
			saveDetailInfo(cloneContractHouse);
			cloneContractHouse.checkContractHouse();
			postContract(url, cloneContractHouse);
		} catch (CheckException e) {
			showBottomToast(e.getMsg());
		}
	}

	private void saveDetailInfo(ContractHouse cloneContractHouse) {
		String detailAddressStr = detailAddress.getText().toString();
		cloneContractHouse.setAddr(detailAddressStr);
		cloneContractHouse.setCreateIp(getIPAddress(this));
		// The house type is taken from the shared contract, and the shared contract is also
		// changed in place here. It gets the clone's uuid and its image flag set to false before
		// any request succeeds.
		cloneContractHouse.setHouseType(ZFBApplication.mContractInfo.getContract().getType());
		ZFBApplication.mContractInfo.getContract().setHouseUUID(cloneContractHouse.getUuid());
		ZFBApplication.mContractInfo.getContract().setHasContractImg(false);
		// True when at least one image is in the shared list, for example one uploaded photo sets
		// it to true.
		cloneContractHouse.setHasHouseImg(!ZFBApplication.mContractInfo.getContractHouseImgList().isEmpty());
	}

	private void postContract(String url, final ContractHouse cloneContractHouse) {
		ZFBLog.e(TAG, "postContract==url=" + url);
		progressDialog.show();

		ZFBRequestSucceed<String> requestSucceedListener = new ZFBRequestSucceed<String>() {

			@Override
			public void onSucceed(String data) {
				ZFBLog.e(TAG, data);
				progressDialog.cancel();
				showBottomToast(isCreateContractHouse() ? CheckResultEnum.CONTRACT_CREATE_SUCCESS.getMsg() : CheckResultEnum.CONTRACT_EDIT_SUCCESS.getMsg());
				if (isCreateContractHouse()) {
					RefreshHomeData();
					AppManager.getAppManager().finishUpActivity();
				} else {
					ZFBApplication.mContractInfo.setContractHouse(cloneContractHouse);
					setResult(RESULT_OK);
					doBackwardAction();
				}
			}
		};

		ZFBRequestFailure requestFailureListener = new ZFBRequestFailure() {

			@Override
			public void onFailure(int code) {
				progressDialog.cancel();
				String errorMsg = errorCodeMapping(code);
				ZFBLog.e(TAG, "ERROR_CODE:" + code + "ERROR_MSG:" + errorMsg);
				showBottomToast(errorMsg);
			}

			@Override
			public String errorCodeMapping(int code) {
				return CheckResultEnum.getMsgFromCode(code);
			}
		};

		// method 1 is POST
		ZFBStringRequest request = new ZFBStringRequest(1, url, requestSucceedListener, requestFailureListener);
		HashMap<String, String> params = new HashMap<String, String>();
		
		// Create sends the whole contract as JSON under "contract"; edit sends only the contract's
		// uuid under "contractUUID". Both send the clone under "contractHouse".
		if (isCreateContractHouse()) {
			params.put(INIT_PARAM_CONTRACT, JSONObject.toJSONString(ZFBApplication.mContractInfo.getContract()));	
		} else {
			params.put("contractUUID", ZFBApplication.mContractInfo.getContract().getUuid());
		}
		
		params.put(INIT_PARAM_CONTRACT_HOUSE, JSONObject.toJSONString(cloneContractHouse));

		request.setParamsData(params);
		// Tagging with TAG lets doBackwardAction cancel this request.
		ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs doBackwardAction, and the event is then still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBackwardAction();
		}
		return super.onKeyDown(keyCode, event);
	}

}
