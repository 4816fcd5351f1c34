/*
 * Base activity that gives subclasses an ORMLite database helper, a shared network listener and a
 * set of helpers. The listener unwraps the server's JSON envelope and forwards the result to
 * overridable hooks: doOnNetworkSuccess, doOnNetworkError and doOnNetworkFailed. Preference
 * helpers store every value as a string, and the typed getters parse it back. Header helpers set
 * the title bar and an optional right-hand link to another activity. A touch override hides the
 * soft keyboard whenever a finger is lifted.
 */
package com.caltetix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.HttpListener;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class BaseActivity extends OrmLiteBaseActivity<DBHelper> {
	private static final String TAG = "BaseActivity";
	@ViewById(R.id.textViewHeaderTitle)
	public TextView textViewHeaderTitle;
	@ViewById(R.id.textViewRightHeader)
	public TextView textViewRightHeader;
	@ViewById(R.id.relativeLayoutRight)
	public RelativeLayout relativeLayoutRight;
	private Class<?> mRightClass;
	/**
	 * Subclasses pass this listener to their HTTP helpers and override the doOn hooks instead of
	 * handling raw responses.
	 */
	protected HttpListener myHttpLisenter = new HttpListener() {
		@Override
		public void onBegin(BaseHttpHelper httpHelper) {
			doOnBegin(httpHelper);
		}

		@Override
		public void onProgress(BaseHttpHelper httpHelper, Integer[] progress) {
			doOnProgress(httpHelper, progress);
		}

		@Override
		public void onSuccess(BaseHttpHelper httpHelper, int statusCode,
				Header[] cookies, Object reponseBody) {
			// Only status 200 is parsed; any other status is reported as a failure using the
			// NET_WORK_FAILED string resource.
			if (statusCode == 200) {
				JSONObject jsonData = null;
				try {
					jsonData = new JSONObject(reponseBody.toString());
					// Replies whose code is not 1 are errors; code -1 shows a login prompt and
					// returns without calling any hook.
					if (jsonData.getInt("code") != 1){
						if (jsonData.getInt("code") == -1){
							Toast.makeText(getApplicationContext(), "请先登录再操作", Toast.LENGTH_SHORT).show();
							return;
						}
						doOnNetworkError(httpHelper, jsonData.getString("msg"));
						return;
					}
				} catch (JSONException e) {
					Log.w(TAG, String.format("HttpListener onSuccess failed:%s",
							e.getMessage()));
					// A body that is not JSON, or has no code field, reaches doOnNetworkSuccess
					// with null data, so overrides must handle null.
					jsonData = null;
				}
				doOnNetworkSuccess(httpHelper, jsonData, cookies);
			} else {
				doOnNetworkFailed(httpHelper,
						getResources().getString(R.string.NET_WORK_FAILED));
			}
		}

		@Override
		public void onFailed(BaseHttpHelper httpHelper, int errorCode,
				String errorMsg) {
			// Transport failures bypass the envelope checks and go straight to the failure hook.
			doOnNetworkFailed(httpHelper, errorMsg);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		// Only ACTION_UP hides the keyboard, and the event is always passed on to the normal
		// dispatch afterwards.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View v = getCurrentFocus();
			if (v != null) {
				IBinder ibinder = v.getWindowToken();
				hideSoftInput(ibinder);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = ((InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE));
			if (im != null) {
				im.hideSoftInputFromWindow(token,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Empty hooks that subclasses override as needed.
	 */
	protected void doOnBegin(BaseHttpHelper httpHelper) {
	}

	protected void doOnProgress(BaseHttpHelper httpHelper, Integer[] progress) {
	}

	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
	}

	/**
	 * Failure and error hooks both default to a short toast of the message.
	 */
	protected void doOnNetworkFailed(BaseHttpHelper httpHelper, String errorMsg) {
		Toast.makeText(this.getApplicationContext(), errorMsg,
				Toast.LENGTH_SHORT).show();
	}
	protected void doOnNetworkError(BaseHttpHelper httpHelper, String errosMsg) {
		Toast.makeText(this.getApplicationContext(), errosMsg,
				Toast.LENGTH_SHORT).show();
	}
	/**
	 * Clears every key in the named preferences file; commit writes synchronously.
	 */
	protected void deleteDataFromSharePreferences(String fileName) {
		SharedPreferences share = getSharedPreferences(fileName, MODE_PRIVATE);
		Editor edit = share.edit();
		edit.clear();
		edit.commit();
	}

	protected void deleteDataFromSharePreferences(String fileName, String key) {
		SharedPreferences share = getSharedPreferences(fileName, MODE_PRIVATE);
		Editor edit = share.edit();
		edit.remove(key);
		edit.commit();
	}

	/**
	 * Returns null when the key is absent.
	 */
	protected String getDataFromSharePreferences(String fileName, String key) {
		SharedPreferences share = getSharedPreferences(fileName, MODE_PRIVATE);
		return share.getString(key, null);
	}

	/**
	 * Absent or blank values give 0; for example a stored "1700" gives 1700, while non-numeric
	 * text makes Long.valueOf throw NumberFormatException.
	 */
	protected long getLongDataFromSharePreferences(String fileName, String key) {
		String strValue = getDataFromSharePreferences(fileName, key);
		return !StringUtil.isNullOrWhiteSpace(strValue) ? Long
				.valueOf(strValue) : 0;
	}

	protected int getIntDataFromSharePreferences(String fileName, String key) {
		String strValue = getDataFromSharePreferences(fileName, key);
		return !StringUtil.isNullOrWhiteSpace(strValue) ? Integer
				.valueOf(strValue) : 0;
	}

	/**
	 * Despite the name, the value is parsed as a double.
	 */
	protected double getFloatDataFromSharePreferences(String fileName,
			String key) {
		String strValue = getDataFromSharePreferences(fileName, key);
		return !StringUtil.isNullOrWhiteSpace(strValue) ? Double
				.valueOf(strValue).doubleValue() : 0;
	}

	/**
	 * Boolean.valueOf yields true only for "true" in any letter case; any other text yields false.
	 */
	protected boolean getBooleanDataFromSharePreferences(String fileName,
			String key) {
		String strValue = getDataFromSharePreferences(fileName, key);
		return !StringUtil.isNullOrWhiteSpace(strValue) ? Boolean
				.valueOf(strValue) : false;
	}

	protected void saveDataToSharePreferences(String fileName, String key,
			Object value) {
		SharedPreferences share = getSharedPreferences(fileName, MODE_PRIVATE);
		Editor edit = share.edit();
		// Values are stored through toString, so a Long 5 becomes "5", and a null value throws.
		edit.putString(key, value.toString());
		edit.commit();
	}

	protected String getLoggedCookie() {
		return this.getDataFromSharePreferences("login_wap",
				"wap");
	}

	/**
	 * Returns the value of the first pair whose key equals name, scanning headers in order;
	 * returns null when nothing matches or the input is null or blank.
	 */
	protected String readCookie(Header[] cookies, String name) {
		if (cookies == null || name == null || name.trim().length() == 0) {
			return null;
		}
		for (int i = 0; i < cookies.length; i++) {
			// Double quotes are removed and the header is split on ';'; spaces after a ';' are
			// kept, so a part " a=1" has the key " a".
			String[] cookievalues = cookies[i].getValue().replace("\"", "")
					.split(";");
			for (int j = 0; j < cookievalues.length; j++) {
				String strcookie = cookievalues[j];
				for (int k = 0; k < strcookie.length(); k++) {
					// split at '=' into key and value
					if (strcookie.charAt(k) == '=') {
						String key = strcookie.substring(0, k);
						String value = strcookie.substring(k + 1);
						if (name.equals(key)) {
							return value;
						}
					}
				}
			}
		}
		return null;
	}

	protected long getCurrentUserId() {
		// The user id saved under login_wap; 0 when absent, which makes hasLogged false.
		return this.getLongDataFromSharePreferences("login_wap",
				"userId");
	}

	protected boolean hasLogged() {
		return this.getCurrentUserId() > 0;
	}

	protected boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// disconnected.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	protected void setHeaderTitle(String title) {
		this.setHeaderTitle(title, null, null);
	}

	/**
	 * Nothing changes when title is blank; the right text is set only when non-empty, but
	 * mRightClass is always replaced, so the one-argument form clears it to null.
	 */
	protected void setHeaderTitle(String title, String rightTitle,
			Class<?> rightClass) {
		if (!StringUtil.isNullOrWhiteSpace(title)) {
			textViewHeaderTitle.setText(title);
			if (!StringUtil.isNullOrEmpty(rightTitle)) {
				textViewRightHeader.setText(rightTitle);
			}
			mRightClass = rightClass;
		}
	}

	protected void showRightText() {
		this.relativeLayoutRight.setVisibility(View.VISIBLE);
	}

	/**
	 * Tapping the right header area starts mRightClass, and does nothing while it is null.
	 */
	@Click(R.id.relativeLayoutRight)
	protected void redirectHeaderRight() {
		if (mRightClass != null) {
			Intent intent = new Intent();
			intent.setClass(this, mRightClass);
			this.startActivity(intent);
		}
	}

	@Click(R.id.back)
	protected void goBackHander() {
		goBackActivity();
	}

	public void goBackActivity() {
		this.finish();
	}

	/**
	 * Allowed only when a network is connected and more than 30 seconds have passed since the
	 * stored time; a missing key reads as 0 and so passes, while a gap of 25000 ms is refused.
	 */
	protected boolean isAllowNetWordRequestAfterLastTime(
			String lastRequestTimeKey) {
		boolean allowed = false;
		if (this.isNetworkConnected()) {
			long lastestRequestTime = this.getLongDataFromSharePreferences(
					"login_wap", lastRequestTimeKey);
			if (System.currentTimeMillis() - lastestRequestTime > 30 * 1000) {
				allowed = true;
			}
		}
		return allowed;
	}

	protected String getEditOrderCookieName(long orderId) {
		// Keys are the prefix followed by the order id, for example 42 gives "edit_order_wap42".
		return "edit_order_wap" + String.valueOf(orderId);
	}

	protected String getReRentOrderCookieName(long refferOrderId) {
		return "re_rent_order_wap" + String.valueOf(refferOrderId);
	}

	protected String getRePayOrderCookieName(long refferOrderId) {
		return "re_pay_order_wap" + String.valueOf(refferOrderId);
	}

	protected String getImgFilePath(JSONObject data) {
		String imgFilePath;
		try {
			// Builds staticDomain + filePath + "n_" + fileName; if any of these keys is missing,
			// the error is logged and null is returned.
			imgFilePath = new StringBuilder(data.getString("staticDomain"))
					.append(data.getString("filePath")).append("n_")
					.append(data.getString("fileName")).toString();
			return imgFilePath;
		} catch (Exception e) {
			Log.w(TAG,
					String.format("getImgFilePath failed:%s", e.getMessage()));
		}
		return null;
	}

	protected int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	protected int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public void showToast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}

	public void showToast(int value, int duration) {
		this.showToast(Integer.toString(value), duration);
	}

	public void showToast(float value, int duration) {
		this.showToast(Float.toString(value), duration);
	}

	/**
	 * Converts dp to pixels using display density and truncates the result; at density 2, 10 dp
	 * gives 20.
	 */
	public int convertDpToPixel(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, getResources().getDisplayMetrics());
	}
	/**
	 * Long toast centred on the screen, built on the application context.
	 */
	public void showMiddleToast(String showText){
		Toast toast = Toast.makeText(getApplicationContext(), showText,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
