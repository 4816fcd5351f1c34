package com.caltetix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caltetix.BLL.RentService;
import com.caltetix.BLL.SystemService;
import com.caltetix.BLL.UserService;
import com.caltetix.activity.StartHelper;
import com.caltetix.activity.account.AccountStartHelper;
import com.caltetix.activity.order.OrderStartHelper;
import com.caltetix.activity.pay.PayStartHelper;
import com.caltetix.activity.rent.RentStartHelper;
import com.caltetix.core.enums.OrderStateEnum;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.server.OldRent;
import com.caltetix.server.User;
import com.caltetix.wap.android.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the old generation's screen tests: the id tables and order states WelcomeActivity sets
 * up, a database helper of this test's application, and a user signed in on the old side as
 * LoginActivity leaves one (prefs login_wap wap and userId, the User and Bank rows).
 */
public abstract class OldServerTestCase extends ServerTestCase {

	@Before
	public void startOldGeneration() {
		OpenHelperManager.setHelper(null);
		RentService.setOrderStateList(Arrays.asList(OrderStateEnum.AUDITING.getValue(),
				OrderStateEnum.AUDITED_PASS.getValue(), OrderStateEnum.NOMAL.getValue()));
		StartHelper.initTable();
		AccountStartHelper.initTable();
		OrderStartHelper.initTable();
		PayStartHelper.initTable();
		RentStartHelper.initTable();
	}

	protected DBHelper db() {
		return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DBHelper.class);
	}

	/** A user registered at the server with this mobile, signed in on the old side. */
	protected User oldSignedIn(String mobile) throws Exception {
		User user = server.store.register(mobile, "");
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("login_wap", 0).edit().putString("wap", "wap=" + server.store.newSession(user))
				.putString("userId", user.idStr()).commit();
		UserService.parseUserData2Db(db(), new JSONObject(user.userPersonal().toJSONString()), mobile);
		SystemService.parseBank2Db(db(), new JSONArray(server.store.banks().toJSONString()));
		return user;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/** Confirms the open region picker once its places have loaded (it takes its first choices). */
	protected void confirmRegion() throws Exception {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> {
			click(dialog, R.id.btnConfirm);
			return !dialog.isShowing();
		});
	}

	/**
	 * The intent of the screen of this class started last, once one has been (the started screens
	 * are one queue for the whole application; the ones before it are passed over).
	 */
	protected Intent started(Class<?> screen) throws Exception {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The intent with which this screen was started for a result by another (see started). */
	protected Intent startedForResult(Activity from, Class<?> screen) throws Exception {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
				if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) {
					found[0] = next.intent;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Runs what the screens posted to the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * An order the user made at the server (rent 3000, no deposit, the landlord 李四 at 建设银行 in
	 * 杭州), its rent and pay periods "yyyy-MM-dd"; a renewal of referOrderId (0: none).
	 */
	protected OldRent.Order ordered(User user, long referOrderId, String rentBegin, String rentEnd, String payBegin,
			String payEnd) {
		com.alibaba.fastjson.JSONObject data = com.alibaba.fastjson.JSON.parseObject("{orderRecord:{orderId:0,"
				+ "payeeType:1,payeeName:'李四',payeePhone:'13900000000',payeeBankId:12,payeeSubbranch:'建设银行营业部',"
				+ "payeeBankProvince:'330000',payeeBankCity:'330100',payeeCardNo:'6227001234567890',isInformPayee:0},"
				+ "rentRecord:{refferOrderId:" + referOrderId + ",rentBeginDate:'" + rentBegin + "',rentEndDate:'" + rentEnd
				+ "',payMonthBegin:'" + payBegin + "',payMonthEnd:'" + payEnd + "',rentPayed:3000,deposit:0,coalWaterFee:0},"
				+ "rentHouse:{rentType:1,roomCount:2,hallCount:1,provinceCode:'330000',cityCode:'330100',areaCode:'330106',"
				+ "cellName:'西湖花园',addr:'文三路100号',supporting:1,hasContract:0},orderImgIdList:[],houseImgIdList:[]}");
		return server.oldRent.saveOrder(server.store, user, data, new String[1]);
	}

	/** The order as the app stores it from the server's answer (what a sync leaves). */
	protected long stored(OldRent.Order order) throws Exception {
		return RentService.saveRentData(db(), new JSONObject(server.oldRent.payload(server.store, order).toJSONString()));
	}
}
