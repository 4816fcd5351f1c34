/*
 * Lists recommended apps, then downloads and opens the one the user taps. The list is first filled
 * from the local database on a background thread. A request to the synchotapplist endpoint then
 * writes the server's array into the database, and the list is rebuilt from that. Row icons are
 * fetched in the background through a callback handed to the adapter, and each is set back on the
 * UI thread. A tap shows a progress dialog and starts a background download into /sdcard/update;
 * the dialog is cancelled afterwards, and a finished file is opened with the Android package MIME
 * type.
 */
package com.caltetix.activity.setting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caltetix.BLL.SystemService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.adapter.AppListAdapter;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.core.util.ImageUtil;
import com.caltetix.dbmodels.AppRecommended;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.listener.DownloadImgListener;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.DragListView;
import com.caltetix.wap.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("NewApi")
@EActivity
public class AppRecommendedActivity extends BaseActivity {
	@ViewById
	RelativeLayout relativeLayoutWaiting;
	@ViewById
	Button buttonAddUserPayee;
	@StringRes(R.string.app)
	String strAppRecommended;

	private static final String TAG = "AppRecommendedActivity";
	/**
	 * Taken from getHelper in onCreate and shared by the background database read and the network
	 * handler.
	 */
	private DBHelper dbHelper;
	private DragListView listView;
	private ProgressDialog processBar;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mychargeaccount);
		ExitApplication.getInstance().addActivity(this);
		dbHelper = getHelper();
		setHeaderTitle(strAppRecommended);
		// The layout's add button is hidden, and nothing on this screen handles it.
		buttonAddUserPayee.setVisibility(View.GONE);

		listView = (DragListView) findViewById(R.id.listviewAccountList);
		// The cached list is shown first and replaced once the network reply has been stored, so
		// the screen has content while the request runs.
		getApplistFromDb();
		getAppListFromNet();

		// Makes sure the public caltetix folder exists; the downloads themselves are written to
		// /sdcard/update, not to this folder.
		File folder = Environment
				.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
		if (!folder.exists() || !folder.isDirectory()) {
			folder.mkdirs();
		}
	}

	@Background
	void getApplistFromDb() {
		List<AppRecommended> appList = SystemService
				.getAppRecommendedListFromDb(dbHelper);
		updateAppListUi(appList);
	}

	@UiThread
	void updateAppListUi(List<AppRecommended> appList) {
		// A null list leaves the waiting layout visible and the list hidden; an empty list still
		// swaps the two.
		if (appList != null) {
			relativeLayoutWaiting.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			AppListAdapter adapter = new AppListAdapter(this,
					R.layout.item_app_list_view, appList,
					new DownloadImgListener() {
						@Override
						public void onDownloadImg(ImageView imageView,
								String url) {
							// Each row icon is fetched off the UI thread and then applied by
							// setImageBitmap on the UI thread, since views may only be touched
							// there.
							getHttpImgBitmap(imageView, url);
						}
					});
			listView.setAdapter(adapter);
		}
	}

	@Background
	void getHttpImgBitmap(ImageView imageView, String url) {
		Bitmap bitmap = ImageUtil.getHttpBitmap(url);
		setImageBitmap(imageView, bitmap);
	}

	@UiThread
	void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	private void getAppListFromNet() {
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this,
				"general/synchotapplist.htm", myHttpLisenter);
		httpRequest.start();
	}

	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		try {
			// If the reply has no data array or parsing fails, the exception is logged and the
			// list already shown from the database stays in place.
			SystemService.parseAppRecommendedToDb(dbHelper,
					data.getJSONArray("data"));
			List<AppRecommended> appList = SystemService
					.getAppRecommendedListFromDb(dbHelper);
			updateAppListUi(appList);
		} catch (Exception e) {
			Log.w(TAG, String.format("doOnNetworkSuccess failed:%s",
					e.getMessage()));
		}
	}

	@ItemClick(R.id.listviewAccountList)
	void onAppItemClick(AppRecommended item) {
		String appName = item.getAppName();
		// Kept in a field so the background download can cancel the dialog when it ends, whatever
		// the outcome.
		processBar = ProgressDialog.show(AppRecommendedActivity.this, "",
				"正在下载" + appName);
		doDownloadApp(appName, item.getDownloadUrl());
	}

	@Background
	protected void doDownloadApp(String fileName, String downloadUrl) {
		File tmpFile = new File("/sdcard/update");
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		// Only the last path segment of the app name becomes the file name, so a name like a/b is
		// saved as /sdcard/update/b, and two apps with the same name overwrite each other.
		final File file = new File(tmpFile, new File(fileName).getName());
		boolean downloaded = false;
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
					Toast.makeText(AppRecommendedActivity.this, "连接超时",
							Toast.LENGTH_SHORT).show();
				} else {
					// Copies the stream in 256-byte chunks until read returns zero or -1 at end of
					// stream.
					while (count <= 100 && is != null) {
						int numRead = is.read(buf);
						if (numRead <= 0) {
							break;
						} else {
							fos.write(buf, 0, numRead);
						}
					}
					// Set only when the response code is below 400 and the copy finished without
					// an IOException.
					downloaded = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						// A failed close means the file may be incomplete, so the download counts
						// as failed and is not opened.
						downloaded = false;
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// The dialog is cancelled after every attempt, including a malformed URL or a failed copy.
		processBar.cancel();
		if (downloaded) {
			openFile(file);
		}
	}

	private void openFile(File file) {
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// The Android package MIME type lets the system pick an installer for the file, and the
		// new-task flag starts it in its own task.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Name of the public external-storage folder that onCreate creates.
	 */
	public static final String DOWNLOAD_FOLDER_NAME = "caltetix";
}
