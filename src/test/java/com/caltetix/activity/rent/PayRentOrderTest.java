/*
 * Walks through the old wizard that creates a pay-rent order and checks the stored result on the
 * server and in the phone's database. An order starts either from contract photos or from the
 * house's details, with a compound found by search and facilities with a photo; both go on through
 * the amounts and the landlord's account to the confirmation. Photos come from the camera screen's
 * gallery, which reads the one-row media store of the nested Gallery provider and a small PNG
 * written to the cache. Other tests cover a deleted photo, an unreadable shot, refused rent and
 * payee input, a lease shorter than the pay period, and a renewal reusing the old order's house
 * and landlord.
 */
package com.caltetix.activity.rent;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.caltetix.BLL.RentService;
import com.caltetix.OldServerTestCase;
import com.caltetix.activity.pay.OnlinePayActivity_;
import com.caltetix.dbmodels.rent.RentRecord;
import com.caltetix.server.OldRent;
import com.caltetix.shared.UploadPictureManager;
import com.caltetix.wap.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old generation's wizard for a new pay-rent order: contract photos or the house's details,
 * then the amounts, the landlord's account and the confirmation, ending in an order stored at the
 * server and on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRentOrderTest extends OldServerTestCase {

	@Test
	public void anOrderWithContractPhotosIsStoredWithTheAmountsAndFeeEntered() throws Exception {
		oldSignedIn("13800000011");
		// The controller is kept so the same upload screen can be paused and resumed once the
		// camera screen is done.
		ActivityController<UploadContractActivity_> upload = Robolectric.buildActivity(UploadContractActivity_.class).setup();
		click(upload.get(), R.id.relativeLayoutTakePhoto);
		// takeFromGallery finishes the camera screen; pausing and resuming the upload screen then
		// lets it show the uploaded photo.
		int photo = takeFromGallery();
		upload.pause().resume();
		idle();
		// After one photo the grid holds two children: the photo and one more view.
		assertEquals(2, ((GridLayout) upload.get().findViewById(R.id.gridViewPhotos)).getChildCount());
		click(upload.get(), R.id.buttonNext);

		// Rent 3000, deposit 3000, other 200.
		ConfirmOrderActivity confirm = payAndPayee("3000", "3000", "200");
		// 6200 in all; the fee is 1% of it for a pay period of three months.
		assertEquals("￥62.00", text(confirm, R.id.textViewFeeDesc));
		// With photos only, the address line shows the contract label instead of a house address.
		assertEquals("租房合同", text(confirm, R.id.textViewAddress));
		click(confirm, R.id.buttonConfirmOrder);
		// Confirming creates the order and goes straight to payment with the new order's id.
		Intent toPay = started(OnlinePayActivity_.class);
		assertEquals(order().id, toPay.getLongExtra("orderId", 0));

		OldRent.Order order = order();
		assertEquals(0, new java.math.BigDecimal("6200").compareTo(order.amount()));
		assertEquals("62.00", order.rent.getBigDecimal("handleMoneyT1").toPlainString());
		// The order holds exactly the one photo id the upload returned.
		assertEquals(Arrays.asList(photo), order.images);
		assertEquals("李四", order.order.getString("payeeName"));
		// A contract order marks its house hasContract 1; the house-details order below gets 0.
		assertEquals(1, server.oldRent.houses.get(order.houseId).getIntValue("hasContract"));
		RentRecord stored = RentService.getRentRecordByOrderId(db(), order.id);
		assertEquals(3000, stored.getRentPayed(), 0);
		assertEquals(62, stored.getHandleMoneyT1(), 0);
		assertEquals(6200, RentService.getOrderRecordByOrderId(db(), order.id).getAmountMoney(), 0);
		assertEquals(1, RentService.getOrderImgListFromDb(db(), order.id).size());
		// The rent_payed entry of the rent_house preferences is gone once the order is made.
		assertNull(upload.get().getSharedPreferences("rent_house", 0).getString("rent_payed", null));
	}

	@Test
	public void anOrderWithTheHousesDetailsIsStoredWithItsCompoundFacilitiesAndPhoto() throws Exception {
		oldSignedIn("13800000012");
		RentHouseDetailActivity house = Robolectric.buildActivity(RentHouseDetailActivity_.class).setup().get();
		// The chosen compound fills the region and street; the address is then extended with
		// building and room.
		pickCompound(house, "西湖");
		assertEquals("浙江省 杭州市 西湖区", text(house, R.id.textViewProvinceCityArea));
		assertEquals("文三路100号", text(house, R.id.editTextAddress));
		type(house, R.id.editTextAddress, "文三路100号3幢201");
		click(house, R.id.relativeLayoutHouseType);
		// The house-type dialog is confirmed with its preset value.
		click(ShadowDialog.getLatestDialog(), R.id.btnConfirm);

		click(house, R.id.relativeLayoutSupporting);
		// Facilities are chosen on a screen started for a result, handed back to this screen by
		// hand below.
		Intent toSupporting = startedForResult(house, SupportingActivity_.class);
		ActivityController<SupportingActivity_> supporting = Robolectric.buildActivity(SupportingActivity_.class, toSupporting).setup();
		// Wi-Fi is the only facility clicked; the stored flags are later checked against 1 | 64.
		click(supporting.get(), R.id.wifiLayout);
		click(supporting.get(), R.id.relativeLayoutTakePhoto);
		int photo = takeFromGallery();
		supporting.pause().resume();
		idle();
		// The right header button closes the facilities screen with its result.
		click(supporting.get(), R.id.relativeLayoutRight);
		shadowOf(house).receiveResult(toSupporting, Activity.RESULT_OK, shadowOf(supporting.get()).getResultIntent());
		click(house, R.id.buttonNext);

		// Rent only, with deposit and other left empty.
		ConfirmOrderActivity confirm = payAndPayee("3000", "", "");
		// The address shows the compound's name followed by the edited address.
		assertEquals("西湖花园文三路100号3幢201", text(confirm, R.id.textViewAddress));
		click(confirm, R.id.buttonConfirmOrder);
		waitFor(() -> server.oldRent.orders.size() == 1);
		OldRent.Order order = order();
		JSONObject stored = server.oldRent.houses.get(order.houseId);
		assertEquals("西湖花园", stored.getString("cellName"));
		assertEquals("330106", stored.getString("areaCode"));
		assertEquals(0, stored.getIntValue("hasContract"));
		assertEquals(1 | 64, stored.getIntValue("supporting"));
		assertEquals(Arrays.asList(photo), stored.getJSONArray("images").toJavaList(Integer.class));
		assertEquals(300, server.store.images.get(photo).category);
		// The fee on 3000 alone under the same period is 30.00, against 62.00 on 6200 above.
		assertEquals("30.00", order.rent.getBigDecimal("handleMoneyT1").toPlainString());
		// The house reaches the phone's database after the order, hence the wait.
		waitFor(() -> RentService.getRentHouseByHouseId(db(), order.houseId) != null);
		assertEquals("文三路100号3幢201", RentService.getRentHouseByHouseId(db(), order.houseId).getAddr());
	}

	@Test
	public void aContractPhotoDeletedIsNotSent() throws Exception {
		oldSignedIn("13800000015");
		ActivityController<UploadContractActivity_> upload = Robolectric.buildActivity(UploadContractActivity_.class).setup();
		click(upload.get(), R.id.relativeLayoutTakePhoto);
		takeFromGallery();
		upload.pause().resume();
		idle();
		click(upload.get(), R.id.buttonNext);
		// The amounts screen is started, but the test stays on the upload screen as if back from
		// it.
		started(PayDetailActivity_.class);
		// back from the amounts, the photo is deleted
		GridLayout photos = upload.get().findViewById(R.id.gridViewPhotos);
		// A long press on the photo shows the delete control.
		photos.getChildAt(0).performLongClick();
		click(upload.get(), R.id.relativeLayoutDeleteImg);
		click(upload.get(), R.id.buttonNext);
		// With no photo left, the next step is refused with a toast and nothing is started.
		assertEquals("请上传租房合同", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(upload.get()).getNextStartedActivity());
	}

	/**
	 * Native graphics so the camera screen really tries to decode the bytes it gets.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aShotThatCannotBeReadHidesTheProcessingDialogAndSaysSo() throws Exception {
		// A camera must be registered before Camera.open can return one.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		CameraActivity camera = Robolectric.buildActivity(CameraActivity_.class).setup().get();
		// The callback is called directly with three bytes that are not an image.
		camera.onPictureTaken(new byte[] {1, 2, 3}, Camera.open());
		waitFor(() -> ShadowToast.showedToast("保存图片失败"));
		// Even on failure the processing dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rentUnderTheMinimumAndAMissingPayeeNameAreShownAndNothingIsSent() throws Exception {
		oldSignedIn("13800000013");
		// The amounts screen is opened directly with only a start date, skipping the earlier
		// steps.
		Intent toPay = new Intent(RuntimeEnvironment.getApplication(), PayDetailActivity_.class).putExtra("rentBegin", "2025-03-01");
		PayDetailActivity pay = Robolectric.buildActivity(PayDetailActivity_.class, toPay).setup().get();
		type(pay, R.id.editTextRentExpense, "299");
		click(pay, R.id.btnNext);
		// 299 is one below the minimum of 300 named in the message; 300 passes below.
		assertEquals("请输入正确的房租金额,房租金额应大于等于300", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());

		type(pay, R.id.editTextRentExpense, "300");
		click(pay, R.id.btnNext);
		AddPayeeActivity payee = Robolectric.buildActivity(AddPayeeActivity_.class, started(AddPayeeActivity_.class)).setup().get();
		type(payee, R.id.editTextPayeeBankNo, "6222021234567890");
		click(payee, R.id.buttonNext);
		assertEquals("请输入正确的房东姓名", ShadowToast.getTextOfLatestToast());
		// The sleep and idle give a late request time to run, so the empty order list shows none
		// was sent.
		Thread.sleep(200);
		idle();
		assertNull(shadowOf(payee).getNextStartedActivity());
		assertTrue(server.oldRent.orders.isEmpty());
	}

	@Test
	public void aLeaseShorterThanThePayPeriodPaysAllItsMonths() throws Exception {
		oldSignedIn("13800000013");
		// The rentMonths extra makes a two-month lease, shorter than the three months the pay
		// count shows elsewhere.
		Intent toPay = new Intent(RuntimeEnvironment.getApplication(), PayDetailActivity_.class).putExtra("rentBegin", "2025-03-01")
				.putExtra("rentMonths", 2);
		PayDetailActivity pay = Robolectric.buildActivity(PayDetailActivity_.class, toPay).setup().get();
		click(pay, R.id.relativeLayoutSelectDate);
		// Confirming the date dialog with its preset recomputes the pay count, which becomes the
		// lease's two months.
		click(ShadowDialog.getLatestDialog(), R.id.btnConfirm);
		idle();
		assertEquals("2个月", text(pay, R.id.textViewPayCount));
	}

	@Test
	public void aRenewalStartsTheDayAfterTheOldEndOnTheSameHouseAndLandlord() throws Exception {
		// The old lease ends 2026-03-31, so the renewal begins 2026-04-01.
		OldRent.Order old = ordered(oldSignedIn("13800000014"), 0, "2025-04-01", "2026-03-31", "2025-04-01", "2025-07-01");
		stored(old);
		Intent toReRent = new Intent(RuntimeEnvironment.getApplication(), ReRentActivity_.class).putExtra("refferOrderId", old.id);
		ReRentActivity reRent = Robolectric.buildActivity(ReRentActivity_.class, toReRent).setup().get();
		assertEquals("从 2026-04-01开始", text(reRent, R.id.textViewRentDate));
		assertEquals("11个月", text(reRent, R.id.textViewRentCount));
		click(reRent, R.id.textViewToPayDetail);

		PayDetailActivity pay = Robolectric.buildActivity(PayDetailActivity_.class, started(PayDetailActivity_.class)).setup().get();
		// The rent is copied from the old order and shown as a double.
		assertEquals("3000.0", text(pay, R.id.editTextRentExpense));
		assertEquals("从 2026-04-01开始", text(pay, R.id.textViewPayBeginDate));
		click(pay, R.id.btnNext);
		AddPayeeActivity payee = Robolectric.buildActivity(AddPayeeActivity_.class, started(AddPayeeActivity_.class)).setup().get();
		// The landlord's branch, name and card come from the old order; the wait covers their
		// loading.
		waitFor(() -> "建设银行营业部".equals(text(payee, R.id.textViewSubbranch)));
		assertEquals("李四", text(payee, R.id.editTextPayeeName));
		click(payee, R.id.buttonNext);
		ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity_.class, started(ConfirmOrderActivity_.class)).setup().get();
		click(confirm, R.id.buttonConfirmOrder);
		waitFor(() -> server.oldRent.orders.size() == 2);
		// Looked up by old.id + 1, the id the server gives the next order.
		OldRent.Order renewal = server.oldRent.orders.get(old.id + 1);
		assertEquals("2026-04-01 00:00:00", renewal.rent.getString("rentBeginDate"));
		// 2026-04-01 plus the 11 months shown ends at 2027-03-01.
		assertEquals("2027-03-01 00:00:00", renewal.rent.getString("rentEndDate"));
		assertEquals(old.id, renewal.rent.getLongValue("refferOrderId"));
		assertEquals(old.houseId, renewal.houseId);
		// The card number is the old order's payee card, not one typed here.
		assertEquals("6227001234567890", renewal.order.getString("payeeCardNo"));
	}

	private OldRent.Order order() {
		// Returns the first order in the server's map; callers use it once a single order exists.
		return server.oldRent.orders.values().iterator().next();
	}

	/** The amounts, then the landlord's account (a bank without branches), up to the order to confirm. */
	private ConfirmOrderActivity payAndPayee(String rent, String deposit, String other) throws Exception {
		PayDetailActivity pay = Robolectric.buildActivity(PayDetailActivity_.class, started(PayDetailActivity_.class)).setup().get();
		type(pay, R.id.editTextRentExpense, rent);
		type(pay, R.id.editTextDeposit, deposit);
		type(pay, R.id.editTextOther, other);
		// Before anything else changes, the pay count reads three months, the period the fee on
		// the confirmation is based on.
		assertEquals("3个月", text(pay, R.id.textViewPayCount));
		click(pay, R.id.btnNext);

		AddPayeeActivity payee = Robolectric.buildActivity(AddPayeeActivity_.class, started(AddPayeeActivity_.class)).setup().get();
		type(payee, R.id.editTextPayeeName, "李四");
		click(payee, R.id.relativeLayoutBankList);
		((GridLayout) ShadowDialog.getLatestDialog().findViewById(R.id.gridLayout1)).getChildAt(13).performClick();
		// Child 13 of the bank grid, clicked just above, is a bank without branches; its name is
		// set on the screen asynchronously, hence the wait.
		waitFor(() -> "宁波银行".equals(text(payee, R.id.TextViewBankName)));
		type(payee, R.id.editTextPayeeBankNo, "6222021234567890");
		click(payee, R.id.relativeLayoutSelectProvince);
		// The region picker is confirmed; the province label fills in later, hence the wait.
		confirmRegion();
		waitFor(() -> !text(payee, R.id.textViewProvince).isEmpty());
		type(payee, R.id.editTextPayeePhone, "13900000000");
		click(payee, R.id.buttonNext);
		return Robolectric.buildActivity(ConfirmOrderActivity_.class, started(ConfirmOrderActivity_.class)).setup().get();
	}

	/** Types other names, then this compound's name in the search; picks the first compound found. */
	private void pickCompound(RentHouseDetailActivity house, String name) throws Exception {
		click(house, R.id.relativeLayoutSelectCell);
		Intent toSearch = startedForResult(house, SearchActivity_.class);
		SearchActivity search = Robolectric.buildActivity(SearchActivity_.class, toSearch).setup().get();
		ListView cells = search.findViewById(R.id.listviewCell);
		// A first search returns two compounds before the queue is held.
		type(search, R.id.editTextCellName, "滨江");
		waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 2);
		// typed on at once, 清除 between, while another task holds the queue: the requests not yet
		// sent are cancelled
		CountDownLatch queueHeld = new CountDownLatch(1);
		// A task blocking AsyncTask's serial executor keeps every search request queued until the
		// latch opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				queueHeld.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		// Two names typed with the clear button between; once the queue is released only the last
		// name's three results are shown.
		type(search, R.id.editTextCellName, "文三");
		click(search, R.id.btn_deleteName);
		type(search, R.id.editTextCellName, name);
		queueHeld.countDown();
		waitFor(() -> cells.getAdapter().getCount() == 3);
		// Position 1 of the three is the compound the assertion below names.
		shadowOf(cells).performItemClick(1);
		// The search screen's result is passed back to the house screen by hand.
		shadowOf(house).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		idle();
		assertEquals("西湖花园", text(house, R.id.textViewCellName));
	}

	/**
	 * In the camera screen, picks one photo from the phone's gallery, waits for its upload and
	 * leaves; returns the server's image id.
	 */
	private int takeFromGallery() throws Exception {
		// A back-facing camera is registered so the camera screen can open one.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "contract.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The provider's static path is set before it is created, so its single row points at this
		// file.
		Gallery.path = file.getPath();
		// Created under the "media" authority, so the gallery's media store queries reach this
		// provider.
		Robolectric.buildContentProvider(Gallery.class).create("media");

		CameraActivity camera = Robolectric.buildActivity(CameraActivity_.class, started(CameraActivity_.class)).setup().get();
		click(camera, R.id.btn_open_gallery);
		Intent toGallery = startedForResult(camera, PhotoGalleryActivity_.class);
		PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity_.class, toGallery).setup().get();
		GridView photos = gallery.findViewById(R.id.photo_gallery_gridview);
		// The first tile's view is made by the adapter and clicked to select it.
		photos.getAdapter().getView(0, null, photos).performClick();
		click(gallery, R.id.btn_select);
		shadowOf(camera).receiveResult(toGallery, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
		// The upload is done once the first picture in the shared manager has a server id.
		waitFor(() -> UploadPictureManager.getInstance().getPictureInfoList().get(0).getId() != null);
		click(camera, R.id.btn_finish_taking_photo);
		// Finishing the camera screen returns to the wizard.
		assertTrue(camera.isFinishing());
		return UploadPictureManager.getInstance().getPictureInfoList().get(0).getId();
	}

	/** The phone's media store, holding one photo. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by takeFromGallery before the provider is created; every query returns it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Whatever the arguments, each query returns one row holding the file path and id 1.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
			cursor.addRow(new Object[] {path, 1});
			return cursor;
		}

		/**
		 * Types and writes are not supported: getType and insert return null, delete and update
		 * return 0.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
