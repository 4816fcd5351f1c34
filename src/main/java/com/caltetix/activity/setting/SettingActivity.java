/*
 * Acts as the settings menu. Most buttons open another settings screen, the contact button offers
 * a call to a number from resources, and the update button starts a version check. The check sends
 * CURRENT_VERSION to the server, and doOnNetworkSuccess compares it with the reported latest
 * version; if the local version is older, it saves the download URL and asks for confirmation.
 * Confirming shows a progress dialog and starts a background download to a fixed file, after which
 * the dialog is cancelled and a finished file is opened as an Android package.
 */
package com.caltetix.activity.setting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.caltetix.activity.BaseActivity;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.listener.OptionMenuOnClickListener;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.ConfirmDialog;
import com.caltetix.view.OptionMenuView;
import com.caltetix.wap.android.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity
public class SettingActivity extends BaseActivity {
	@ColorRes(R.color.font_gray)
	int colorGray;
	@ColorRes(R.color.red)
	int colorRed;
	@StringRes(R.string.telphone)
	String strTelPhone;
	@StringRes(R.string.setting)
	String strSetting;
	@StringRes(R.string.make_call)
	String strMakeCall;
	
	
	private static final String TAG = "SettingActivity";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_setting);
		ExitApplication.getInstance().addActivity(this);
		setHeaderTitle(strSetting);
	}
	
	@Click(R.id.textViewMyFeedBack1)
	void toFeedBack(){
		Intent intent = new Intent(SettingActivity.this, FeedBackActivity_.class);
		startActivity(intent);
	}
	
	@Click(R.id.buttonContact)
	void contact(){
		// Both options in the menu place the same call, so either choice dials strTelPhone.
		OptionMenuView view = new OptionMenuView(this, strMakeCall, strTelPhone, new OptionMenuOnClickListener(){
			@Override
			public void onView1Click() {
				// ACTION_CALL dials without a further prompt and needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strTelPhone));
				SettingActivity.this.startActivity(intent);
			}
			@Override
			public void onView2Click() {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strTelPhone));
				SettingActivity.this.startActivity(intent);
			}
		});
		view.setTextViewColor(colorGray, colorRed);
	}
	
	@Click(R.id.buttonProblems)
	void toProblems(){
		Intent intent = new Intent(SettingActivity.this, ProblemActivity_.class);
		startActivity(intent);
	}
	
	@Click(R.id.buttonAppRecommended)
	void toAppRecommened(){
		Intent intent = new Intent(SettingActivity.this, AppRecommendedActivity_.class);
		startActivity(intent);
	}
	
	@Click(R.id.buttonCheckUpdate)
	void toCheckUpdate(){
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "checkversion.htm", myHttpLisenter);
		// The server is sent the hard-coded version, and its reply is handled in
		// doOnNetworkSuccess.
		httpRequest.addParam("current_version", CURRENT_VERSION);
		httpRequest.start();
	}
	
	@Click(R.id.buttonAboutUs)
	void toAboutUs(){
		Intent intent = new Intent(SettingActivity.this, AboutUsActivity_.class);
		startActivity(intent);
	}
	
	private static final String CURRENT_VERSION = "3.2.1";
	/**
	 * Set from the reply just before the confirm dialog is built, and read by doDownloadApp, so it
	 * holds the URL from the most recent check.
	 */
	private String downloadUrl;
	/**
	 * Shown on the UI thread in the OK handler before doDownloadApp starts, so it is set by the
	 * time the download cancels it.
	 */
	private ProgressDialog processBar;
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		try{
			JSONObject responseData = data.getJSONObject("data");
			String lastestVersion = responseData.getString("latest_version");
			// A download is offered only when the local version is strictly older; an equal or
			// newer version shows the up-to-date toast.
			if(isOlder(CURRENT_VERSION, lastestVersion)){
				downloadUrl = responseData.getString("downloadUrl");
				final ConfirmDialog dialog = ConfirmDialog.create2btnDialog(this, R.layout.dialog_confirm, "确定要下载最新版本的应用吗?");
				dialog.setOnCancelClick(null);
				dialog.setOnOkClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						processBar = ProgressDialog.show(SettingActivity.this,
								"", "正在下载租房宝...");
						doDownloadApp();
					}
				});
			}else{
				this.showMiddleToast("当前已是最新版本，无需更新");
			}
		}catch(Exception e){
			Log.w(TAG, String.format("doOnNetworkSuccess failed:%s", e.getMessage()));
		}
	}
	
	/** True if version a comes before version b, compared part by part as numbers. */
	private static boolean isOlder(String a, String b) {
		// Parts are split on dots and compared as integers, with missing parts taken as zero. For
		// 3.2.1 against 3.10 the first parts tie and 2 minus 10 is negative, so it returns true;
		// 3.2 against 3.2.0 ties throughout and returns false. A non-numeric part throws
		// NumberFormatException, which the caller's catch logs.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0)
				return d < 0;
		}
		return false;
	}

	@SuppressLint("NewApi") @Background
	protected void doDownloadApp() {
		File tmpFile = new File("/sdcard/update");
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		// Every update goes to the same path, so a new download overwrites the previous file.
		final File file = new File("/sdcard/update/caltetix.apk");
		boolean ok = false;
		try {
			URL url = new URL(downloadUrl);
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				conn = (HttpURLConnection) url
						.openConnection();
				is = conn.getInputStream();
				fos = new FileOutputStream(file);
				byte[] buf = new byte[256];
				conn.connect();
				double count = 0;
				if (conn.getResponseCode() >= 400) {
					Toast.makeText(SettingActivity.this, "连接超时",
							Toast.LENGTH_SHORT).show();
				} else {
					// Copies the stream in 256-byte chunks until read returns zero or -1.
					while (count <= 100 && is != null) {
						int numRead = is.read(buf);
						if (numRead <= 0) {
							break;
						} else {
							fos.write(buf, 0, numRead);
						}
					}
					ok = true;
				}
				conn.disconnect();
				fos.close();
				is.close();
			} catch (IOException e) {
				// An IOException anywhere in the block, including in the explicit closes, marks
				// the download as failed.
				ok = false;
				e.printStackTrace();
			} finally {
				// Closing again here covers the exception path, and any IOException from these
				// repeated closes is swallowed by closeQuietly.
				closeQuietly(fos);
				closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Runs after the success, IOException and malformed-URL paths alike, so the dialog is
		// dismissed whether or not the download worked.
		processBar.cancel();
		if (ok) {
			openFile(file);
		}
	}

	/**
	 * Closes c when it is not null and discards any IOException, so cleanup in a finally block
	 * cannot replace the earlier outcome.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
	
	private void openFile(File file) {
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// The package MIME type lets the system hand the file to an installer, and the new-task
		// flag starts it in a separate task.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	public static final String DOWNLOAD_FOLDER_NAME = "caltetix";
}
