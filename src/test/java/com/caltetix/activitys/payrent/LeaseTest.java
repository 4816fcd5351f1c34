/*
 * Enters leases the way a user does, through the lease basics, payee, house, shop or office, and
 * contract photo screens. It then checks what the server's lease records and the home screen's
 * billing plans hold. The screens share one contract in progress through the static
 * ZFBApplication.mContractInfo, whose image lists fill as photos upload. Tests that edit an
 * existing lease first put that lease's uuid there and open the screen with the EDIT action.
 * Screens opened for a result, such as the payee list or compound search, are driven through
 * chooseOn with a lambda, which wraps checked exceptions.
 */
package com.caltetix.activitys.payrent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.caltetix.activitys.MainActivity;
import com.caltetix.activitys.MainActivity_;
import com.caltetix.activitys.ShowPictureActivity;
import com.caltetix.activitys.ShowPictureActivity_;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.marsbase.enums.ActionTypeEnum;
import com.caltetix.marsbase.enums.CheckResultEnum;
import com.caltetix.marsbase.widgets.WithClearIconEditText;
import com.caltetix.server.Leases;
import com.caltetix.views.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Leases entered screen by screen: the lease basics, the payee, the house, shop or office screen,
 * the contract photos, and what the home screen then bills.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaseTest extends PayRentTestCase {

    /** Lease basics with this rent and the user's first payee chosen from the payee list. */
    PayRentActivity basicsWithPayee(String rent) throws Exception {
        // Opened with an empty intent, so the screen starts on a new lease.
        PayRentActivity payRent = open(PayRentActivity_.class, new Intent());
        type(payRent, R.id.monthlyRentalEditText, rent);
        payRent.findViewById(R.id.receipt_account_layout).performClick();
        // The payee screen is started for a result, and the wait ensures it is queued before
        // chooseOn takes it.
        waitFor(() -> shadowOf(payRent).peekNextStartedActivityForResult() != null);
        chooseOn(payRent, list -> tapRow(list, R.id.payeeAccountListView, 0));
        return payRent;
    }

    @Test
    public void aHouseLeaseWithANewPayeeShowsOnTheHomeScreenWithItsFirstPlan() throws Exception {
        ActivityController<MainActivity_> homeController = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity home = homeController.get();
        // The home screen shows a dialog as it starts; it is closed so the tap reaches the
        // pay-rent entry.
        ShadowDialog.getLatestDialog().dismiss();
        home.findViewById(R.id.linearLayout_pay_rent).performClick();
        PayRentActivity payRent = open(PayRentActivity_.class, shadowOf(home).getNextStartedActivity());
        type(payRent, R.id.monthlyRentalEditText, "3000");

        // no payee yet: the add-payee screen opens at once
        payRent.findViewById(R.id.receipt_account_layout).performClick();
        waitFor(() -> shadowOf(payRent).peekNextStartedActivityForResult() != null);
        chooseOn(payRent, add -> {
            try {
                fillInPayee(add, "张三", "6222000011112222");
                waitFor(add::isFinishing);
            } catch (Exception e) {
                // Wrapped in an unchecked exception, since the lambda cannot throw checked ones.
                throw new IllegalStateException(e);
            }
        });
        // The new payee comes back to the basics screen as its chosen payee.
        assertEquals("张三", text(payRent, R.id.payeeName));

        payRent.findViewById(R.id.bt_next_step).performClick();
        HouseContractActivity house = open(HouseContractActivity_.class, shadowOf(payRent).getNextStartedActivity());
        // The house screen's guide dialog is closed before tapping.
        ShadowDialog.getLatestDialog().dismiss();
        house.findViewById(R.id.upload_contract).performClick();
        pickPhoto(house);
        // The upload counts as done once the shared contract's image list is no longer empty.
        waitFor(() -> !ZFBApplication.mContractInfo.getContractImgList().isEmpty());
        house.findViewById(R.id.create_contract).performClick();
        waitFor(house::isFinishing);

        List<Leases.Lease> leases = server.leases.leasesOf(user);
        // The created lease carries 12 billing plans.
        assertEquals(12, leases.get(0).plans.size());
        // Pausing and resuming the home screen reloads its billing plans.
        homeController.pause().resume();
        ListView rows = home.findViewById(R.id.billingPlanListView);
        // Row 0 is not a plan, so the wait needs a row 1, and the first plan is read there.
        waitFor(() -> rows.getAdapter().getCount() > 1);
        View row = rows.getAdapter().getView(1, null, rows);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("张三", ((TextView) row.findViewById(R.id.payeeNameContent)).getText().toString());
        assertEquals("第1期", ((TextView) row.findViewById(R.id.currentBillingCycleContent)).getText().toString());
        // The first plan starts today and bills the monthly rent of 3000.
        assertTrue(((TextView) row.findViewById(R.id.beginEndDateContent)).getText().toString().startsWith(today));
        assertEquals("￥3000", ((TextView) row.findViewById(R.id.amountContent)).getText().toString());
    }

    @Test
    public void aShopLease() throws Exception {
        payeeAtServer("李四");
        PayRentActivity payRent = open(PayRentActivity_.class, new Intent());
        payRent.findViewById(R.id.contract_type_layout).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ((WheelView) types.findViewById(R.id.wv)).setCurrentItem(1, false, false);
        // Confirming wheel item 1 as the contract type shows the shop type.
        types.findViewById(R.id.btn_confirm).performClick();
        assertEquals("商铺", text(payRent, R.id.contractTypeContent));
        type(payRent, R.id.monthlyRentalEditText, "5000");
        payRent.findViewById(R.id.receipt_account_layout).performClick();
        waitFor(() -> shadowOf(payRent).peekNextStartedActivityForResult() != null);
        chooseOn(payRent, list -> tapRow(list, R.id.payeeAccountListView, 0));
        payRent.findViewById(R.id.bt_next_step).performClick();

        // A shop lease goes to the shop or office screen rather than the house screen.
        ShopOrOfficeContractActivity shop = open(ShopOrOfficeContractActivity_.class, shadowOf(payRent).getNextStartedActivity());
        ((WithClearIconEditText) shop.findViewById(R.id.shopOrOfficeNameEditText)).setEditText("好又多便利店");
        ((WithClearIconEditText) shop.findViewById(R.id.detailAddressEditText)).setEditText("西湖区文三路1号");
        shop.findViewById(R.id.take_photo_picker).performClick();
        pickPhoto(shop);
        waitFor(() -> !ZFBApplication.mContractInfo.getContractImgList().isEmpty());
        shop.findViewById(R.id.complete_contract).performClick();
        waitFor(shop::isFinishing);

        Leases.Lease lease = server.leases.leasesOf(user).get(0);
        // Shop leases are stored with type 2, named after the shop, with the chosen payee and a
        // first plan of 5000.
        assertEquals(2, lease.type);
        assertEquals("好又多便利店", lease.houseName());
        assertEquals("李四", server.leases.payeeOf(lease).getString("payeeName"));
        assertEquals(new BigDecimal("5000"), lease.plans.get(0).grossAmount);
    }

    @Test
    public void aLeaseWithoutContractWithACompoundFoundByName() throws Exception {
        payeeAtServer("李四");
        // a space typed after the rent is not part of it
        PayRentActivity payRent = basicsWithPayee("3000 ");
        payRent.findViewById(R.id.bt_next_step).performClick();
        HouseContractActivity house = open(HouseContractActivity_.class, shadowOf(payRent).getNextStartedActivity());
        // This path enters the house details by hand instead of uploading contract photos.
        house.findViewById(R.id.fillInHouseContract).performClick();

        FillInHouseContractActivity fill = open(FillInHouseContractActivity_.class, shadowOf(house).getNextStartedActivity());
        fill.findViewById(R.id.location_picker).performClick();
        // Confirms the location wheels once their data has loaded, keeping the default choice.
        confirmWhenLoaded(ShadowDialog.getLatestDialog());
        assertEquals("北京市北京市东城区", text(fill, R.id.locationContent));
        fill.findViewById(R.id.furniture_picker).performClick();
        Dialog furniture = ShadowDialog.getLatestDialog();
        ListView items = furniture.findViewById(R.id.lv_furniture);
        // Ticks the first furniture item, and the field then lists it first.
        items.getAdapter().getView(0, null, items).findViewById(R.id.rl_item).performClick();
        furniture.findViewById(R.id.btn_confirm).performClick();
        assertTrue(text(fill, R.id.furnitureContent).startsWith("电视"));
        // a compound found by name brings its place
        fill.findViewById(R.id.cell_picker).performClick();
        // The search screen lists compounds matching the typed name; the wait holds until both
        // matches are listed, then the first is picked.
        chooseOn(fill, search -> {
            type(search, R.id.editTextCellName, "翠苑");
            try {
                waitFor(() -> ((ListView) search.findViewById(R.id.cellListView)).getAdapter().getCount() == 2);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            tapRow(search, R.id.cellListView, 0);
        });
        assertEquals("翠苑一区", text(fill, R.id.cellContent));
        // Picking the compound replaces the location chosen earlier with the compound's own.
        assertEquals("浙江省杭州市西湖区", text(fill, R.id.locationContent));
        fill.findViewById(R.id.house_type_picker).performClick();
        Dialog rooms = ShadowDialog.getLatestDialog();
        ((WheelView) rooms.findViewById(R.id.roomCount)).setCurrentItem(1, false, false);
        // The room count wheel is set to item 1 and confirmed.
        rooms.findViewById(R.id.btn_confirm).performClick();
        ((ViewGroup) fill.findViewById(R.id.gridViewPhotos)).getChildAt(0).performClick();
        // The grid's first child takes a photo, which goes to the house image list rather than the
        // contract list.
        pickPhoto(fill);
        waitFor(() -> !ZFBApplication.mContractInfo.getContractHouseImgList().isEmpty());
        fill.findViewById(R.id.completeContractButton).performClick();
        waitFor(fill::isFinishing);

        Leases.Lease lease = server.leases.leasesOf(user).get(0);
        assertEquals("翠苑一区", lease.houseName());
        // The saved house carries the compound's area code; with no contract photos the lease
        // waits to be completed, with one house image stored.
        assertEquals("330106", lease.house.getString("areaCode"));
        assertEquals(Leases.STATE_WAIT_PERFECT, lease.state);
        assertEquals(1, server.store.images(lease.houseUuid(), Leases.IMG_HOUSE).size());
    }

    @Test
    public void uploadingContractPhotosAndDeletingThem() throws Exception {
        HouseContractActivity house = open(HouseContractActivity_.class, new Intent());
        // Two photos are uploaded one after the other; n is copied into an effectively final local
        // so the lambda can use it.
        for (int i = 0; i < 2; i++) {
            house.findViewById(R.id.upload_contract).performClick();
            pickPhoto(house);
            int n = i + 1;
            waitFor(() -> ZFBApplication.mContractInfo.getContractImgList().size() == n);
        }
        ViewGroup grid = house.findViewById(R.id.gridViewPhotos);
        // The grid has one more child than there are photos, so two photos give three children.
        assertEquals(3, grid.getChildCount());
        String uuid = ZFBApplication.mContractInfo.getContract().getUuid();
        // Both photos are stored on the server under the contract's uuid.
        assertEquals(2, server.store.images(uuid, Leases.IMG_CONTRACT).size());

        // a long press shows the delete marks; the first photo goes
        grid.getChildAt(0).performLongClick();
        // The delete mark on the first photo removes it from the shared list.
        grid.getChildAt(0).findViewById(R.id.relativeLayoutDeleteImg).performClick();
        waitFor(() -> ZFBApplication.mContractInfo.getContractImgList().size() == 1);
        // the other is viewed and deleted from the picture screen
        grid.getChildAt(0).performClick();
        // Tapping the remaining photo opens it full screen, where the title bar's right image
        // deletes it and closes the screen.
        ShowPictureActivity show = open(ShowPictureActivity_.class, shadowOf(house).getNextStartedActivity());
        show.findViewById(R.id.rightImageView).performClick();
        waitFor(show::isFinishing);
        assertTrue(server.store.images(uuid, Leases.IMG_CONTRACT).isEmpty());
    }

    @Test
    public void contractPhotosAddedLaterToALeaseWithoutContract() throws Exception {
        JSONObject payee = payeeAtServer("李四");
        // A lease created straight on the server with hasContractImg false and the payee made
        // above.
        Leases.Lease lease = server.leases.create(user, JSONObject.parseObject("{\"uuid\":\"c-2\",\"type\":1,"
                + "\"leaseTerm\":12,\"billingCycle\":1,\"contractBegin\":\"2026-01-01\",\"monthlyRental\":3000,"
                + "\"hasContractImg\":false,\"payeeId\":" + payee.getLongValue("autoId") + "}"),
                JSONObject.parseObject("{\"uuid\":\"h-2\",\"houseName\":\"翠苑一区\"}"));
        // as the lease's detail leaves it for its editors
        ZFBApplication.mContractInfo.getContract().setUuid(lease.uuid);
        ZFBApplication.mContractInfo.getContractHouse().setUuid("h-2");
        ZFBApplication.mContractInfo.getContractHouse().setHouseName("翠苑一区");
        // The EDIT action makes the screen save onto the lease set in the shared contract, as the
        // result below shows.
        Intent edit = new Intent().putExtra("actionType", ActionTypeEnum.EDIT.getCode());
        HouseContractActivity house = open(HouseContractActivity_.class, edit);
        ShadowDialog.getLatestDialog().dismiss();
        house.findViewById(R.id.upload_contract).performClick();
        pickPhoto(house);
        waitFor(() -> !ZFBApplication.mContractInfo.getContractImgList().isEmpty());
        house.findViewById(R.id.create_contract).performClick();
        waitFor(house::isFinishing);
        // Saving returns OK to the caller and moves the lease to waiting for audit.
        assertEquals(Activity.RESULT_OK, shadowOf(house).getResultCode());
        assertEquals(Leases.STATE_WAIT_AUDIT, lease.state);
        assertEquals("翠苑一区", lease.houseName());
    }

    @Test
    public void theHouseScreenGuidesOnTheFirstVisitAndExplainsTheLease() throws Exception {
        HouseContractActivity first = open(HouseContractActivity_.class, new Intent());
        Dialog guide = ShadowDialog.getLatestDialog();
        // The first visit shows a guide dialog, and its button closes it.
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.completeContractButton).performClick();
        // Resetting the recorded dialogs lets the null check below show that no guide opened on
        // the second visit.
        ShadowDialog.reset();
        HouseContractActivity second = open(HouseContractActivity_.class, new Intent());
        assertNull(ShadowDialog.getLatestDialog());
        // The lease description link opens a screen with its own title.
        second.findViewById(R.id.view_lease_description).performClick();
        Intent description = shadowOf(second).getNextStartedActivity();
        assertEquals(LeaseDescriptionActivity_.class.getName(), description.getComponent().getClassName());
        assertEquals("租约说明", text(open(LeaseDescriptionActivity_.class, description), R.id.centerView));
    }

    @Test
    public void editingTheMonthlyRentOfALease() throws Exception {
        JSONObject payee = payeeAtServer("李四");
        Leases.Lease lease = server.leases.create(user, JSONObject.parseObject("{\"uuid\":\"c-1\",\"type\":1,"
                + "\"leaseTerm\":12,\"billingCycle\":3,\"contractBegin\":\"2026-01-01\",\"monthlyRental\":3000,"
                + "\"payeeId\":" + payee.getLongValue("autoId") + "}"), JSONObject.parseObject("{\"uuid\":\"h-1\"}"));
        // The edit targets the lease whose uuid the shared contract holds.
        ZFBApplication.mContractInfo.getContract().setUuid(lease.uuid);
        Intent edit = new Intent().putExtra("actionType", ActionTypeEnum.EDIT.getCode());
        PayRentActivity payRent = open(PayRentActivity_.class, edit);
        type(payRent, R.id.monthlyRentalEditText, "3500");
        // With EDIT, the next-step button saves and closes with OK instead of moving on.
        payRent.findViewById(R.id.bt_next_step).performClick();
        waitFor(payRent::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(payRent).getResultCode());
        // The new rent is billed per plan of three months: 3500 × 3 = 10500.
        assertEquals(new BigDecimal("10500"), lease.plans.get(0).grossAmount);
    }

    @Test
    public void aLeaseEndingBeforeTodayIsRefusedAndGoesNoFurther() throws Exception {
        payeeAtServer("李四");
        PayRentActivity payRent = basicsWithPayee("3000");
        // The term dialog's wheels all go to their first item.
        payRent.findViewById(R.id.lease_term_layout).performClick();
        Dialog term = ShadowDialog.getLatestDialog();
        // one month, from the earliest start offered (a year ago)
        for (int wheel : new int[]{R.id.rentMonths, R.id.rentBeginYear, R.id.rentBeginMonth, R.id.rentBeginDay}) {
            ((WheelView) term.findViewById(wheel)).setCurrentItem(0, false, true);
        }
        // Confirming gives a one-month lease that started a year ago and so ended before today.
        term.findViewById(R.id.btn_confirm).performClick();
        assertEquals("1个月", text(payRent, R.id.leaseTermContent));
        // The next step is refused with the illegal-term message; no screen starts and no lease
        // reaches the server.
        payRent.findViewById(R.id.bt_next_step).performClick();
        assertEquals(CheckResultEnum.CONTRACT_ERROR_ILLEGAL_LEASE_TERM.getMsg(), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payRent).getNextStartedActivity());
        assertTrue(server.leases.leasesOf(user).isEmpty());
    }
}
