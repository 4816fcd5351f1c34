/*
 * Default HttpListener that reads HTTP 200 bodies as JSON with a code field and routes them to
 * overridable hooks. Subclasses override doOnNetworkSuccess to consume data; the failure and error
 * hooks show a short Toast by default.
 */
package com.caltetix.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpListener implements HttpListener {
	private Context mContext;

	public BaseHttpListener(Context context) {
		mContext = context;
	}

	@Override
	public void onBegin(BaseHttpHelper httpHelper) {

	}

	@Override
	public void onProgress(BaseHttpHelper httpHelper, Integer[] progress) {

	}

	@Override
	public void onSuccess(BaseHttpHelper httpHelper, int statusCode,
			Header[] header, Object body) {
		if (statusCode == HttpURLConnection.HTTP_OK) {
			JSONObject data = null;
			String strBody = body.toString();
			try {
				data = new JSONObject(strBody);
				// Code 1 continues to doOnNetworkSuccess; -1 shows a login prompt and stops; any
				// other code passes the msg field to doOnNetworkError.
				if (data.getInt("code") == 1) {

				} else if (data.getInt("code") == -1) {
					Toast.makeText(mContext, "请先登录再操作", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					this.doOnNetworkError(httpHelper, data.getString("msg"));
					return;
				}
			} catch (JSONException e) {
				// Unparseable JSON, a missing code or a missing msg all land here, and
				// doOnNetworkSuccess still runs with data null and the raw body.
				Log.w("BaseHttpListener",
						String.format("HttpListener onSuccess failed:%s",
								e.getMessage()));
				data = null;
			}
			doOnNetworkSuccess(httpHelper, strBody, data, header);
		} else {
			// Any status other than 200 counts as a failure, with a fixed message.
			this.doOnNetworkFailed(httpHelper, "网络连接错误，请检查您的网络");
		}
	}

	@Override
	public void onFailed(BaseHttpHelper httpHelper, int errorCode, String msg) {
		doOnNetworkFailed(httpHelper, msg);
	}

	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			String strBody, JSONObject data, Header[] header) {

	}

	protected void doOnNetworkFailed(BaseHttpHelper httpHelper, String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	protected void doOnNetworkError(BaseHttpHelper httpHelper, String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
