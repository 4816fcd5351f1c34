/*
 * Shows one rental contract, fetched from the server by UUID, and opens editors for its house,
 * payment, contract and payee sections. The intent supplies three things: the UUID, the contract
 * type, and a failure flag. The type picks the header icon, the colour and the initial sections;
 * the failure flag hides every edit icon. A successful load stores the parsed ContractInfo in the
 * static ZFBApplication.mContractInfo and fills the UI from it. Editors are started for a result,
 * and on RESULT_OK only the edited section is redrawn from that shared object before the home data
 * is refreshed.
 */
package com.caltetix.activitys.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.activitys.payrent.AddOrEditPayeeAccountActivity_;
import com.caltetix.activitys.payrent.FillInHouseContractActivity_;
import com.caltetix.activitys.payrent.HouseContractActivity_;
import com.caltetix.activitys.payrent.PayRentActivity_;
import com.caltetix.activitys.payrent.ShopOrOfficeContractActivity_;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.marsbase.data.SystemService;
import com.caltetix.marsbase.entitys.Contract;
import com.caltetix.marsbase.entitys.ContractDetail;
import com.caltetix.marsbase.entitys.ContractHouse;
import com.caltetix.marsbase.entitys.ContractInfo;
import com.caltetix.marsbase.entitys.UserPayee;
import com.caltetix.marsbase.enums.ActionTypeEnum;
import com.caltetix.marsbase.enums.ContractTypeEnum;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.interfaces.ZFBRequestFailure;
import com.caltetix.marsbase.interfaces.ZFBRequestSucceed;
import com.caltetix.marsbase.requests.ZFBStringRequest;
import com.caltetix.marsbase.utils.PhoneUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.views.GridViewPhoto;
import com.caltetix.views.dialog.MiddleDialog;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ContractDetailActivity extends BaseActivity {
	/**
	 * Serves as both the log tag and the request-queue tag; doBackwardAction cancels requests
	 * queued under it.
	 */
	private static final String TAG = "ContractDetailActivity";

	@ViewById
	TextView locationContent, houseTypeContent, cellNameContent,
					monthlyRentalContent, furnitureContent, addressDetail,
					startTimeContent, leaseTermContent, billingCycleContent,
					payeeTypeContent, payeeAccountContent, noticePhoneContent,
					houseAddressContent, detailAddressContent;
	@ViewById
	RelativeLayout contractDetailTop, indoorPicturesRelativeLayout;
	@ViewById
	LinearLayout contractInfoLinearLayout, houseInfoLinearLayout;
	@ViewById
	ImageView contactsTypeIcon, payInfoEditIcon, houseInfoEditIcon,
					contractInfoEditIcon, payeeInfoEditIcon, bankIcon;
	@ViewById
	GridViewPhoto indoorPicturesGridView, contractPictureGridView;

	/**
	 * Request codes for the four editors; they must stay distinct because onActivityResult tells
	 * the edited section apart only by this code.
	 */
	public static final int REQUEST_CODE_EDIT_CONTRACT_HOUSE = 112;
	public static final int REQUEST_CODE_EDIT_CONTRACT = 113;
	public static final int REQUEST_CODE_EDIT_PAY_INFO = 114;
	public static final int REQUEST_CODE_EDIT_USER_PAYEE = 111;

	private String contractUuid;
	private ContractDetail contractDetail;
	private ProgressDialog progressDialog;
	/**
	 * The activity itself, kept so the anonymous success listener can pass a Context to the
	 * parser.
	 */
	private Context context;

	/**
	 * topBgColor is computed in initViewFrom and then used for both the header and the top panel.
	 */
	private int contractType, topBgColor;
	/**
	 * When the caller marks the contract as failed, the screen becomes read-only by hiding the
	 * edit icons.
	 */
	private boolean contractIsFailure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getAppManager().addActivity(this);

		context = this;

		// Must come before initView, since initViewFrom and the failure check read contractType
		// and contractIsFailure.
		getDataFromIntent();
		initView();

		ZFBLog.e(TAG, "ContractUuid==" + contractUuid + "===contractType=="
							+ contractType);
		// Created before loadingContractDetail, which shows it immediately.
		progressDialog = getProgressDialog(this);

		loadingContractDetail(contractUuid);
	}

	private void getDataFromIntent() {
		contractUuid = getIntent().getStringExtra("ContractUUID");
		// A missing type extra falls back to the house layout, and a missing IsFailure extra
		// leaves the screen editable.
		contractType = getIntent().getIntExtra("ContractType",
								ContractTypeEnum.HOUSE.getCode());
		contractIsFailure = getIntent().getBooleanExtra("IsFailure", false);
	}

	void initView() {
		setContentView(R.layout.activity_contract_detail);

		// Runs before initHeadView because it sets topBgColor; in the other order the header would
		// get the field's default of 0.
		initViewFrom(contractType);
		initHeadView();

		if (contractIsFailure) {
			// INVISIBLE rather than GONE keeps each icon's space, so the layout does not shift.
			payInfoEditIcon.setVisibility(View.INVISIBLE);
			houseInfoEditIcon.setVisibility(View.INVISIBLE);
			contractInfoEditIcon.setVisibility(View.INVISIBLE);
			payeeInfoEditIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initHeadView() {
		findHeadView();
		// The header title is hidden and the coloured top panel takes its place.
		centerView.setVisibility(View.GONE);
		setHeadLayoutBackground(topBgColor);
		setLeftImageResource(R.mipmap.icon_back_white);
		setRightImageResource(R.mipmap.icon_help_white);
	}

	private void initViewFrom(int contractType) {
		// Shop and office contracts show the contract-picture section instead of house details.
		// Any other code, including unknown ones, gets the house icon and colour, and the sections
		// stay as the layout declares them.
		if (contractType == ContractTypeEnum.SHOP.getCode()) {
			contactsTypeIcon
								.setImageResource(R.mipmap.icon_shop_with_white);
			topBgColor = getResources().getColor(R.color.contract_shop_bg);
			houseInfoLinearLayout.setVisibility(View.GONE);
			contractInfoLinearLayout.setVisibility(View.VISIBLE);
		} else if (contractType == ContractTypeEnum.OFFICE.getCode()) {
			contactsTypeIcon
								.setImageResource(R.mipmap.icon_office_with_white);
			topBgColor = getResources().getColor(R.color.contract_office_bg);
			houseInfoLinearLayout.setVisibility(View.GONE);
			contractInfoLinearLayout.setVisibility(View.VISIBLE);
		} else {
			contactsTypeIcon
								.setImageResource(R.mipmap.icon_house_with_white);
			topBgColor = getResources().getColor(R.color.contract_house_bg);
		}

		contractDetailTop.setBackgroundColor(topBgColor);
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

	@Click(R.id.right_img)
	void clickHelpIcon() {
		MiddleDialog.createOneBtnDialog(this,
							"每份租约只有4次修改机会，如您误操作多次，可咨询客服修改或重新创建租约。", "知道了", null);
	}

	private void loadingContractDetail(String contractUuid) {
		ZFBLog.e(TAG, "loadingContractDetail==" + "contractUuid="
							+ contractUuid);
		// Shown before queueing and cancelled in both listeners.
		progressDialog.show();
		ZFBRequestSucceed<String> succeedListener = new ZFBRequestSucceed<String>() {
			@Override
			public void onSucceed(String result) {
				progressDialog.cancel();
				ZFBLog.e(TAG, result);
				// A null parse result leaves both the UI and mContractInfo untouched; only the
				// dialog is closed.
				contractDetail = ContractDetail.getContractDetailFrom(context,
									result);
				if (contractDetail != null) {
					// Stored in the static application field so that onActivityResult and
					// editContractInfo read the same object instead of refetching.
					ZFBApplication.mContractInfo = contractDetail
										.getContractInfo();
					updateUiOf(ZFBApplication.mContractInfo);
				}
			}
		};
		ZFBRequestFailure failureListener = new ZFBRequestFailure() {

			@Override
			public void onFailure(int errorCode) {
				progressDialog.cancel();
				ZFBLog.e(TAG, "ERROR_CODE:" + errorCode + "" + "ERROR_MSG:"
									+ errorCodeMapping(errorCode));
				showBottomToast(errorCodeMapping(errorCode));
			}

			@Override
			public String errorCodeMapping(int errorCode) {
				return RequestResultEnum.getMsgFromCode(errorCode);
			}
		};
		// 1 = POST
		ZFBStringRequest request = new ZFBStringRequest(1,
							"http://saturn.rental.example/saturn/%s/contract/detail", succeedListener,
							failureListener);

		HashMap<String, String> params = new HashMap<String, String>();
		// The only parameter is the UUID from the intent.
		params.put("contractUUID", contractUuid);
		request.setParamsData(params);
		ZFBApplication.getInstance().addToRequestQueueWithTag(request, TAG);

	}

	/**
	 * Address, payment and payee are always filled. The contract's image flag then chooses between
	 * the picture section and the house-detail section, which can override the layout picked from
	 * the type in initViewFrom.
	 */
	private void updateUiOf(ContractInfo mContractInfo) {
		updateHouseAddressInfo(mContractInfo.getContractHouse());
		updatePayInfoUi(mContractInfo.getContract());
		updatePayeeInfoUi(mContractInfo.getUserPayee());

		if (mContractInfo.getContract().isHasContractImg()) {
			houseInfoLinearLayout.setVisibility(View.GONE);
			contractInfoLinearLayout.setVisibility(View.VISIBLE);
			updateContractInfo();
		} else {
			updateHouseInfoUi(mContractInfo.getContractHouse());
		}
	}

	private void updateHouseAddressInfo(ContractHouse contractHouse) {
		houseAddressContent.setText(contractHouse.getHouseName());
		addressDetail.setText(contractHouse.getAddr());
	}

	private void updatePayInfoUi(Contract contract) {
		leaseTermContent.setText(contract.formatedLeaseTerm());
		startTimeContent.setText(contract
							.formatedContractBeginForContractDetail());
		billingCycleContent.setText(contract.getBillingCycleContent());
		monthlyRentalContent.setText(contract.formatedMonthlyRental());
	}

	private void updateHouseInfoUi(ContractHouse contractHouse) {
		cellNameContent.setText(contractHouse.getHouseName());
		locationContent.setText(contractHouse
							.getProvinceAndCityName(new GeoData(this)));
		detailAddressContent.setText(contractHouse.getAddr());
		houseTypeContent.setText(contractHouse.formatedHouseType());
		furnitureContent.setText(contractHouse.getFurniture());
		// Without house images the whole indoor-pictures block is hidden. Otherwise the grid is
		// cleared first, so a redraw after editing does not stack old views.
		if (!contractHouse.isHasHouseImg()) {
			indoorPicturesRelativeLayout.setVisibility(View.GONE);
		} else {
			indoorPicturesGridView.removeAllViews();
			// Uses a quarter of the grid's current width, so four square pictures fit per row; for
			// example, 800 px wide gives 200 by 200.
			int imgSize = indoorPicturesGridView.getWidth() / 4;
			indoorPicturesGridView.initGridViewPhoto(
								LayoutInflater.from(this), imgSize, imgSize,
								ImgCategoryEnum.RentHouseSupporting.getCode(),
								null, null);
		}
	}

	private void updatePayeeInfoUi(UserPayee userPayee) {
		payeeTypeContent.setText(userPayee.getPayeeTypeContent());
		payeeAccountContent.setText(userPayee.getPayeeAccount());
		bankIcon.setImageResource(SystemService
							.getBankLogoDrawableFrom(userPayee));
		noticePhoneContent.setText(userPayee.getPayeePhone());
	}

	private void updateContractInfo() {
		contractPictureGridView.removeAllViews();
		// Screen width minus the spacing on both sides; a 1080 px screen with 30 px spacing gives
		// 1020, so each square picture is 255 px.
		int gridViewWidth = (int) (PhoneUtil.getScreenWidth(this) - (getResources()
							.getDimension(R.dimen.order_detail_between_spacing) * 2));
		int imgSize = gridViewWidth / 4;
		contractPictureGridView.initGridViewPhoto(
							LayoutInflater.from(this), imgSize, imgSize,
							ImgCategoryEnum.RentContract.getCode(), null, null);
	}

	@Click(R.id.edit_house_info)
	void editHouseInfo() {
		startActivityForResult(FillInHouseContractActivity_.class,
							getEditBundle(), REQUEST_CODE_EDIT_CONTRACT_HOUSE);
	}

	@Click(R.id.edit_pay_info)
	void editPayInfo() {
		startActivityForResult(PayRentActivity_.class, getEditBundle(),
							REQUEST_CODE_EDIT_PAY_INFO);
	}

	/**
	 * Every editor gets only the EDIT action type; no contract fields travel in the bundle.
	 */
	private Bundle getEditBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("actionType", ActionTypeEnum.EDIT.getCode());
		return bundle;
	}

	@Click(R.id.edit_contract_info)
	void editContractInfo() {
		// Reads the shared mContractInfo, so it relies on the detail having loaded; the
		// house-contract check picks between the two contract editors.
		if (ZFBApplication.mContractInfo.getContractHouse().isHouseContract()) {
			startActivityForResult(HouseContractActivity_.class,
								getEditBundle(), REQUEST_CODE_EDIT_CONTRACT);
		} else {
			startActivityForResult(ShopOrOfficeContractActivity_.class,
								getEditBundle(), REQUEST_CODE_EDIT_CONTRACT);
		}
	}

	@Click(R.id.edit_payee_info)
	void editPayeeInfo() {
		startActivityForResult(AddOrEditPayeeAccountActivity_.class,
							getEditBundle(), REQUEST_CODE_EDIT_USER_PAYEE);
	}

	@Click(R.id.goback)
	void backOnClick() {
		doBackwardAction();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed edit changes nothing on screen.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case REQUEST_CODE_EDIT_USER_PAYEE:
				updatePayeeInfoUi(ZFBApplication.mContractInfo.getUserPayee());
				RefreshHomeData();
				break;
			case REQUEST_CODE_EDIT_CONTRACT_HOUSE:
				// House edits redraw both the house-detail block and the top address line, since
				// both show the same house.
				updateHouseInfoUi(ZFBApplication.mContractInfo
									.getContractHouse());
				updateHouseAddressInfo(ZFBApplication.mContractInfo
									.getContractHouse());
				RefreshHomeData();
				break;
			case REQUEST_CODE_EDIT_CONTRACT:
				// Contract edits reload the picture grid and the address line.
				updateContractInfo();
				updateHouseAddressInfo(ZFBApplication.mContractInfo
									.getContractHouse());
				RefreshHomeData();
				break;
			case REQUEST_CODE_EDIT_PAY_INFO:
				updatePayInfoUi(ZFBApplication.mContractInfo.getContract());
				RefreshHomeData();
				break;
			default:
				break;
		}
	}

	@Override
	protected void doBackwardAction() {
		// Finishes the screen and drops any detail request still queued under TAG.
		AppManager.getAppManager().finishActivity(this);
		ZFBApplication.getInstance().cancelPendingRequest(TAG);
	}

	// 响应手机物理返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key runs the same exit, and the event is then still handed to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			doBackwardAction();
		}
		return super.onKeyDown(keyCode, event);
	}

}
