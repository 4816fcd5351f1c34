/*
 * Collects a rental's details and hands them to the payment screen: lease length and start date,
 * province/city/area, street address and, for whole-house rentals, estate name, room layout and
 * amenities. onCreate picks the data source. In view-only mode, or when both a house id and an
 * order id arrive, fields come from the database through RentService; otherwise a saved draft is
 * read from shared preferences under cookieName. Dialogs and the estate and amenity screens update
 * the fields and their views. The Next button checks the fields, writes them back under cookieName
 * and starts PayDetailActivity_.
 */
package com.caltetix.activity.rent;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.core.enums.HouseSupportingEnum;
import com.caltetix.core.enums.RentTypeEnum;
import com.caltetix.marsbase.utils.CalendarDateUtil;
import com.caltetix.core.util.DateUtil;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.data.GeoData;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.rent.OrderRecord;
import com.caltetix.dbmodels.rent.RentHouse;
import com.caltetix.dbmodels.rent.RentRecord;
import com.caltetix.listener.HouseTypeConfirmListener;
import com.caltetix.listener.ProvinceCityAreaConfirmListener;
import com.caltetix.listener.RentDataConfirmListener;
import com.caltetix.view.HouseTypeDialog;
import com.caltetix.view.ProvinceCityAreaDialog;
import com.caltetix.view.RentDataDialog;
import com.caltetix.wap.android.R;

import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity
public class RentHouseDetailActivity extends BaseActivity{
	private static final String TAG= "RentHouseDetailActivity";
	
	private long orderId;
	private long houseId;
	private long userId;
	private DBHelper dbHelper;
	/**
	 * When true the screen is read-only: data comes from the database, editing controls are hidden
	 * or made unclickable, and the header right action does nothing.
	 */
	private boolean isCheck;//是否仅查看租房信息
	
	/**
	 * Shared-preferences name for this form's draft; replaced by an order-specific name when
	 * editing an existing order, or by rentShop for a new shop/office rental, so the drafts stay
	 * apart.
	 */
	private String cookieName = "rent_house";//cookie名称
	
	private int rentMonths = 12; //租月数，默认12个月
	private Calendar rentBegin = Calendar.getInstance();//租房开始日期
	
	private String provinceCode;
	private String cityCode;
	private String areaCode;
	private String provinceName = "";
	private String cityName = "";
	private String areaName = "";
	private String address;
	private String cellName = "";
	/**
	 * Bit mask of amenities, one HouseSupportingEnum value per bit as tested in setSupport;
	 * shop/office rentals force it to 0.
	 */
	private int support = 1;//默认设备,可用&查看
	/**
	 * A room count of 0 means no layout was chosen, and toPayDetail rejects a whole-house rental
	 * in that state.
	 */
	private int roomCount = 2;
	private int hallCount = 1;
	private int rentType;//出租类型
	
	/**
	 * Request codes that onActivityResult uses to tell the estate search result from the amenity
	 * result.
	 */
	private static int REQUESTCODE_CELL = 1;
	private static int REQUESTCODE_SUPPORTING = 2;
	
	@ViewById
	Button buttonNext;
	@ViewById
	EditText editTextAddress;
	@ViewById
	ImageView imageViewArrow, imageViewCalendar, imageViewSanjiao1, imageViewSanjiao2;
	@ViewById
	LinearLayout linearLayoutSupporting;
	@ViewById
	RelativeLayout relativeLayoutAddress, relativeLayoutChooseProvince, relativeLayoutHouseType, relativeLayoutSupporting,
		relativeLayoutSelectCell, relativeLayoutSelectDate;
	@ViewById
	TextView textViewCellName, textViewHouseType, textViewProvinceCityArea, textViewRentCount, textViewRentDate;
	
	@StringRes(R.string.rent_house_detail)
	String rentHouseDetail;
	
	@StringRes(R.string.has_contract)
	String hasContract;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renthouse_detail);
		ExitApplication.getInstance().addActivity(this);
		
		dbHelper = getHelper();
		userId = getCurrentUserId();
		
		Intent intent = getIntent();
		isCheck = intent.getBooleanExtra("isCheck", false);
		orderId = intent.getLongExtra("orderId",0);
		houseId = intent.getLongExtra("houseId", 0);//如果没传，设默认为0
		
		// In view-only mode rentType is never read from the intent; getDataFromDB takes it from
		// the stored house.
		if(isCheck) {
			setHeaderTitle("查看租房信息");
			checkRentHouseDetail();
		} else {
			setHeaderTitle(rentHouseDetail,hasContract, UploadContractActivity_.class);
			showRightText();
			
			rentType = intent.getIntExtra("rentType", RentTypeEnum.HOUSE.getValue());//默认是整租
			// The order counts as existing only when both ids are positive; a missing extra reads
			// as 0 and falls through to the draft path.
			if(houseId > 0 && orderId > 0){//已经传过数据
				cookieName = getEditOrderCookieName(orderId);
				getDataFromDB();
			} else {
				// The name is chosen here, before the draft is read, because setUiByRentType,
				// which sets the same name, only runs afterwards.
				if(rentType == RentTypeEnum.SHOPS_OFFICE.getValue() && orderId == 0)
					cookieName = "rentShop";//店铺信息使用另一个cookie
				getDataByUserCookie();
			}
			
			setUiByRentType();
		}
	}
	
	/**
	 * Read-only variant: hides the arrows, calendar icon and Next button, loads the record from
	 * the database, then makes every editable row unclickable and disables the address field.
	 */
	@UiThread
	void checkRentHouseDetail() {
		//隐藏箭头
		imageViewCalendar.setVisibility(View.GONE);
		imageViewSanjiao1.setVisibility(View.GONE);
		imageViewSanjiao2.setVisibility(View.GONE);
		imageViewArrow.setVisibility(View.GONE);
		buttonNext.setVisibility(View.GONE);
		
		getDataFromDB();
		
		//UI上限制修改
		relativeLayoutSelectDate.setClickable(false);
		relativeLayoutSelectCell.setClickable(false);
		relativeLayoutChooseProvince.setClickable(false);
		relativeLayoutHouseType.setClickable(false);
		relativeLayoutSupporting.setClickable(false);
		editTextAddress.setEnabled(false);
	}
	
	/**
	 * For shop/office rentals, clears the room count and amenity mask so they are neither shown
	 * nor saved, and hides the estate, layout and amenity rows. It also switches to the rentShop
	 * preferences unless an order id is set. Other rent types leave the screen unchanged.
	 */
	@UiThread
	void setUiByRentType() {
		/*调整UI*/
		if(rentType == RentTypeEnum.SHOPS_OFFICE.getValue()){
			if(orderId == 0)
				cookieName = "rentShop";//店铺信息使用另一个cookie
			//不选房间配置
			roomCount = 0;
			support = 0;
			//gone掉部分控件
			relativeLayoutSelectCell.setVisibility(View.GONE);
			relativeLayoutHouseType.setVisibility(View.GONE);
			relativeLayoutSupporting.setVisibility(View.GONE);
			
			//调整位置高亮
			relativeLayoutAddress.setBackgroundDrawable(getResources().getDrawable(R.drawable.line_top_bottom));
		}
	}

	/**
	 * Opens contract upload with the current rent type; ignored in view-only mode.
	 */
	@Override
	protected void redirectHeaderRight() {
		if(!isCheck) {
			Intent intent = new Intent(this, UploadContractActivity_.class);
			intent.putExtra("rentType", rentType);
			startActivity(intent);
		}
	}

	/**
	 * Restores a draft from the preferences named by cookieName and shows it. A count or mask that
	 * is not positive keeps the field default, so a stored rent_count of 0 leaves 12 months.
	 * Layout, amenities and estate name are read only for whole-house rentals.
	 */
	private void getDataByUserCookie() {
		//获取租期信息
		int rentCount = getIntDataFromSharePreferences(cookieName, "rent_count");
		String strRentBegin = getDataFromSharePreferences(cookieName, "rent_begin_date");
		if(! StringUtil.isNullOrWhiteSpace(strRentBegin))
			rentBegin = CalendarDateUtil.fromString(strRentBegin);
		if(rentCount > 0)
			rentMonths = rentCount;
		//设置日历ui
		setRentData(rentMonths, rentBegin);

		//获取地址信息
		provinceCode = getDataFromSharePreferences(cookieName, "province_code");
		cityCode = getDataFromSharePreferences(cookieName, "city_code");
		areaCode = getDataFromSharePreferences(cookieName, "area_code");
		
		provinceName = getDataFromSharePreferences(cookieName, "province_name");
		cityName = getDataFromSharePreferences(cookieName, "city_name");
		areaName = getDataFromSharePreferences(cookieName, "area_name");
		setProvince(provinceName,cityName,areaName);
		//获取详细地址
		address = getDataFromSharePreferences(cookieName, "rent_address");
		if(! StringUtil.isNullOrWhiteSpace(address))
			editTextAddress.setText(address);
		
		if(rentType == RentTypeEnum.HOUSE.getValue()){
			//获取房型
			int roomCountInCookie = getIntDataFromSharePreferences(cookieName, "room_count");
			if(roomCountInCookie>0)
				roomCount = roomCountInCookie;
			hallCount = getIntDataFromSharePreferences(cookieName, "hall_count");
			// With nothing stored, the room count stays 2 and the hall count becomes 1, so the
			// label shows 2室1厅.
			if(hallCount==0)
				hallCount=1;
			//设置房型ui
			setHouseType(roomCount,hallCount);
			
			//设置配套设备
			int supportInCookie = getIntDataFromSharePreferences(cookieName, "support");
			// A stored mask of 0 is treated as unset and keeps the default of 1.
			if(supportInCookie>0)
				support = supportInCookie;
			setSupport();
			//获取小区名
			cellName = getDataFromSharePreferences(cookieName, "rent_cell");
			if(! StringUtil.isNullOrWhiteSpace(cellName))
				textViewCellName.setText(cellName);
		}
	}

	/**
	 * Loads the house for houseId and the rent and order records for orderId, takes the rent type
	 * from the house, and fills every field and view from them. When RentService does not allow
	 * editing the house, the house rows are locked but the date row stays clickable.
	 */
	private void getDataFromDB() {
		RentHouse rentHouse = RentService.getRentHouseByHouseId(dbHelper, houseId);
		RentRecord rentRecord = RentService.getRentRecordByOrderId(dbHelper, orderId);
		OrderRecord orderRecord = RentService.getOrderRecordByOrderId(dbHelper, orderId);
		rentType = rentHouse.getRentType();
		setUiByRentType();
		
		//不允许编辑房屋时限制修改
		boolean isAllowEditHouse = RentService.isAllowEditHouse(dbHelper, userId, orderRecord);
		if(!isAllowEditHouse) {
			//UI上限制修改
			relativeLayoutSelectCell.setClickable(false);
			editTextAddress.setEnabled(false);
			relativeLayoutChooseProvince.setClickable(false);
			relativeLayoutHouseType.setClickable(false);
			relativeLayoutSupporting.setClickable(false);
		}
		
		Date BeginDate = rentRecord.getRentBeginDate();
		// The lease length is the month distance between the begin and end dates. The begin date
		// goes through its formatted string to build a Calendar.
		rentMonths = DateUtil.distanceMonth(BeginDate, rentRecord.getRentEndDate());
		rentBegin = CalendarDateUtil.fromString(DateUtil.formatDate(BeginDate));
		setRentData(rentMonths, rentBegin);

		// The codes become strings to match the form loaded from preferences and the arguments of
		// the region dialog.
		provinceCode = String.valueOf(rentHouse.getProvinceCode());
		cityCode = String.valueOf(rentHouse.getCityCode());
		areaCode = String.valueOf(rentHouse.getAreaCode());
		
		provinceName = rentHouse.getProvinceName();
		cityName = rentHouse.getCityName();
		areaName = rentHouse.getAreaName();
		// If any region name is blank, all three are looked up by code in GeoData. A lookup
		// failure is only logged, and a name that is still blank makes setProvince leave the label
		// unchanged.
		if(StringUtil.isNullOrWhiteSpace(provinceName) || StringUtil.isNullOrWhiteSpace(cityName) || StringUtil.isNullOrWhiteSpace(areaName)) {
			GeoData geoData = GeoData.getInstance(this);
			try {
				provinceName = geoData.getProvinceNameByCode(provinceCode);
				cityName = geoData.getCityNameByCode(provinceCode, cityCode);
				areaName = geoData.getAreaNameByCode(cityCode, areaCode);
			} catch(Exception e) {
				Log.w(TAG, String.format("getDataFromDB failed: %s", e.getMessage()));
			}
		}
		setProvince(provinceName,cityName,areaName);
		//获取详细地址
		editTextAddress.setText(rentHouse.getAddr());
		
		if(rentType == RentTypeEnum.HOUSE.getValue()){
			//获取房型&设置配套设备
			support = rentHouse.getSupporting();
			setSupport();
			roomCount = rentHouse.getRoomCount();
			hallCount = rentHouse.getHallCount();
			setHouseType(roomCount,hallCount);
			//获取小区名
			cellName = rentHouse.getCellName();
			textViewCellName.setText(cellName);
		}
		
	}
	
	/**
	 * Fills amenity image slots from left to right, each set bit putting its icon into the next
	 * child of linearLayoutSupporting, so the icons stay contiguous. A mask with only the BED and
	 * TV bits puts the bed icon in slot 0 and the TV icon in slot 1. Slots past the last icon are
	 * not cleared here.
	 */
	@UiThread
	void setSupport(){
		int index = 0;
		if((support & HouseSupportingEnum.BED.getValue()) == HouseSupportingEnum.BED.getValue()){
			addSupportImg(index, R.drawable.icon_bed_on);
			index++;
		}
        if((support & HouseSupportingEnum.AIR_CONDITION.getValue()) == HouseSupportingEnum.AIR_CONDITION.getValue()){
        	addSupportImg(index, R.drawable.icon_aircondition_on);
			index++;
        }
        if((support & HouseSupportingEnum.WASH.getValue()) == HouseSupportingEnum.WASH.getValue()){
        	addSupportImg(index, R.drawable.icon_wash_on);
			index++;
        }
        if((support & HouseSupportingEnum.ICE_BOX.getValue()) == HouseSupportingEnum.ICE_BOX.getValue()){
        	addSupportImg(index, R.drawable.icon_fridge_on);
			index++;
        }
        if((support & HouseSupportingEnum.TV.getValue()) == HouseSupportingEnum.TV.getValue()){
        	addSupportImg(index, R.drawable.icon_tv_on);
			index++;
        }
        if((support & HouseSupportingEnum.WATER_HEATER.getValue()) == HouseSupportingEnum.WATER_HEATER.getValue()){
        	addSupportImg(index, R.drawable.icon_waterheater_on);
			index++;
        }
        if((support & HouseSupportingEnum.WIFI.getValue()) == HouseSupportingEnum.WIFI.getValue()){
        	addSupportImg(index, R.drawable.icon_net_on);
			index++;
        }
        if((support & HouseSupportingEnum.WC.getValue()) == HouseSupportingEnum.WC.getValue()){
        	addSupportImg(index, R.drawable.icon_wc_on);
			index++;
        }
        if((support & HouseSupportingEnum.COOKING.getValue()) == HouseSupportingEnum.COOKING.getValue()){
        	addSupportImg(index, R.drawable.icon_cook_on);
			index++;
        }
	}
	
	/**
	 * Expects the layout to already hold an ImageView child at this index.
	 */
	@UiThread
	void addSupportImg(int index, int resourceId){
		ImageView imageView = (ImageView) linearLayoutSupporting.getChildAt(index);
		imageView.setImageResource(resourceId);
	}
	
	/**
	 * Blanks the first nine slots, one per amenity checked in setSupport, so icons from an earlier
	 * mask do not linger when a new one is drawn.
	 */
	@UiThread
	void deleleAllSupportImg(){
		for(int i=0; i<9; i++){
			((ImageView) linearLayoutSupporting.getChildAt(i)).setImageBitmap(null);
		}
	}
	
	/**
	 * Shows the lease as, for example, 12个月 and the start as 从 followed by the date and 开始.
	 */
	@UiThread
	void setRentData(int rentCount, Calendar rentBegin) {
		textViewRentCount.setText(String.valueOf(rentCount) + "个月");
		textViewRentDate.setText("从 " + CalendarDateUtil.formatDate(rentBegin) + "开始");
	}
	
	/**
	 * Changes the region label only when all three names are non-blank; otherwise it keeps its
	 * previous text.
	 */
	@UiThread
	void setProvince(String provinceName, String cityName, String areaName) {
		if(!StringUtil.isNullOrWhiteSpace(provinceName) && !StringUtil.isNullOrWhiteSpace(cityName) && !StringUtil.isNullOrWhiteSpace(areaName)) {
				textViewProvinceCityArea.setText(provinceName + " " + cityName + " " +areaName);
			}
	}
	
	/**
	 * A room count of 0 leaves the label unchanged; 3 rooms and 2 halls show as 3室2厅.
	 */
	@UiThread
	void setHouseType(int roomCount, int hallCount) {
		if(roomCount>0){
			textViewHouseType.setText(String.valueOf(roomCount)+"室"+hallCount+"厅");
		}
	}
	
	/**
	 * Checks in order: the address, then for whole-house rentals the estate name and layout, then
	 * the province code. The first failure shows a toast and stops. On success the form is saved
	 * under cookieName with has_contract reset to 0, and the payment screen starts.
	 */
	@Click(R.id.buttonNext)
	void toPayDetail(){
		address = editTextAddress.getText().toString();
		if(StringUtil.isNullOrWhiteSpace(address)){
			showMiddleToast("请输入房屋地址");
		} else {
			if(rentType==RentTypeEnum.HOUSE.getValue()){
				if(StringUtil.isNullOrWhiteSpace(cellName)){
					showMiddleToast("请选择小区");
					return;
				} else if(roomCount==0) {
					showMiddleToast("请选择房屋户型");
					return;
				}
			}
			if(StringUtil.isNullOrEmpty(provinceCode))
				showMiddleToast("请选择房屋所在地");
			else {
				saveDataToSharePreferences(cookieName, "rent_address", address);
				saveDataToSharePreferences(cookieName, "rent_cell", cellName);
				saveDataToSharePreferences(cookieName, "room_count", roomCount);
				saveDataToSharePreferences(cookieName, "hall_count", hallCount);
				saveDataToSharePreferences(cookieName, "province_code", provinceCode);
				saveDataToSharePreferences(cookieName, "city_code", cityCode);
				saveDataToSharePreferences(cookieName, "area_code", areaCode);

				saveDataToSharePreferences(cookieName, "province_name", provinceName);
				saveDataToSharePreferences(cookieName, "city_name", cityName);
				saveDataToSharePreferences(cookieName, "area_name", areaName);
				
				saveDataToSharePreferences(cookieName, "rent_count", rentMonths);
				// The begin date is saved with formatDateTime, and getDataByUserCookie reads it
				// back with CalendarDateUtil.fromString.
				saveDataToSharePreferences(cookieName, "rent_begin_date", CalendarDateUtil.formatDateTime(rentBegin));
				
				saveDataToSharePreferences(cookieName, "room_count", roomCount);
				saveDataToSharePreferences(cookieName, "hall_count", hallCount);
				
				saveDataToSharePreferences(cookieName, "has_contract", 0);
				
				saveDataToSharePreferences(cookieName, "support", support);
				
				Intent intent = new Intent(this, PayDetailActivity_.class);
				intent.putExtra("rentType", rentType);
				intent.putExtra("rentMonths", rentMonths);
				intent.putExtra("orderId", orderId);
				intent.putExtra("rentBegin", CalendarDateUtil.formatDate(rentBegin));
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Opens the lease dialog preset with the current values; on confirm the new months and start
	 * date replace the fields and the labels refresh.
	 */
	@Click(R.id.relativeLayoutSelectDate)
	void selectRentDate(){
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
	
	/**
	 * On confirm all six region codes and names are replaced together. Blank names leave the label
	 * unchanged.
	 */
	@Click(R.id.relativeLayoutChooseProvince)
	void selectProvince(){
		ProvinceCityAreaDialog dialog = new ProvinceCityAreaDialog(this);
		dialog.addConfirmListener(new ProvinceCityAreaConfirmListener() {
			
			@Override
			public void onConfirm(String _provinceCode, String _provinceName,
					String _cityCode, String _cityName, String _areaCode,
					String _areaName) {
				provinceCode = _provinceCode;
				cityCode = _cityCode;
				areaCode = _areaCode;
				provinceName = _provinceName;
				cityName = _cityName;
				areaName = _areaName;
				setProvince(provinceName, cityName, areaName);
			}
		});
		dialog.show(provinceCode, cityCode, areaCode, "");
	}
	
	/**
	 * On confirm the new room and hall counts replace the fields; a room count of 0 leaves the
	 * label as it was.
	 */
	@Click(R.id.relativeLayoutHouseType)
	void selectHouseType(){
		HouseTypeDialog dialog = new HouseTypeDialog(this);
		dialog.addConfirmListener(new HouseTypeConfirmListener() {
			
			@Override
			public void onConfirm(int _roomCount, int _hallCount) {
				roomCount = _roomCount;
				hallCount = _hallCount;
				setHouseType(roomCount, hallCount);
			}
		});
		dialog.show(roomCount, hallCount);
	}
	
	/**
	 * The chosen estate comes back in onActivityResult under REQUESTCODE_CELL.
	 */
	@Click(R.id.relativeLayoutSelectCell)
	void toSearchCellActivity(){
		Intent intent = new Intent(this, SearchActivity_.class);
		startActivityForResult(intent, REQUESTCODE_CELL);
	}
	
	/**
	 * Passes the current mask, house id and preferences name to the amenity screen; the new mask
	 * comes back under REQUESTCODE_SUPPORTING.
	 */
	@Click(R.id.relativeLayoutSupporting)
	void toSelectSupportingActivity(){
		Intent intent = new Intent(this, SupportingActivity_.class);
		intent.putExtra("support", support);
		intent.putExtra("houseId", houseId);
		intent.putExtra("cookieName", cookieName);
		startActivityForResult(intent, REQUESTCODE_SUPPORTING);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, such as a cancelled screen, change nothing.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUESTCODE_CELL){
				// A chosen cell replaces province, city, area, address and cell name together.
				provinceCode = data.getStringExtra("provinceCode");
				cityCode = data.getStringExtra("cityCode");
				areaCode = data.getStringExtra("areaCode");
				
				provinceName = data.getStringExtra("provinceName");
				cityName = data.getStringExtra("cityName");
				areaName = data.getStringExtra("areaName");
				
				cellName = data.getStringExtra("cellName");
				setProvince(provinceName,cityName,areaName);
				editTextAddress.setText(data.getStringExtra("address"));
				textViewCellName.setText(cellName);
			} else if(requestCode == REQUESTCODE_SUPPORTING){
				// A missing extra reads as 0, meaning no amenities. The slots are cleared first
				// because setSupport writes only the slots it fills.
				support = data.getIntExtra("support", 0);
				deleleAllSupportImg();
				setSupport();
			}
		}
	}
	
}
