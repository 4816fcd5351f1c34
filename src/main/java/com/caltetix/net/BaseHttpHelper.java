/*
 * Runs one HTTP request per AsyncTask and reports its lifecycle to registered HttpListener
 * objects. Callers set the URL, method, response type, timeout and parameters, then call start()
 * or startParallel(); doInBackground builds either a GET with a query string or a multipart POST,
 * attaches stored cookies and a device User-Agent, and executes it on this helper's
 * DefaultHttpClient. Listeners get onBegin and onProgress on the main thread, onSuccess from
 * onPostExecute with status, Set-Cookie headers and body, and onFailed through a Handler when an
 * exception ends the request.
 */
package com.caltetix.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caltetix.marsbase.enums.HttpRequestTypeEnum;
import com.caltetix.marsbase.enums.HttpResponseTypeEnum;
import com.caltetix.marsbase.utils.ServerSetting;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.entity.KeyValuePair;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class BaseHttpHelper {
	private static final String TAG = "HttpHelper";
	/**
	 * Every listener gets every callback in the order added; duplicates are not filtered, so a
	 * listener added twice is called twice.
	 */
	private List<HttpListener> httpListeners = new ArrayList<HttpListener>();
	private int tag;
	private HttpAnsyTask httpAnsyTask;
	private HttpRequestBase httpRequest;
	private HttpClient httpClient;
	private int tryTimes = 0;
	private int maxTimes = 3;
	protected String url;
	private Context context;
	/**
	 * Never cleared, so a second start() resends the same parameters plus any added since.
	 */
	private List<KeyValuePair> dataList = new ArrayList<KeyValuePair>();
	private HttpRequestTypeEnum requestType = HttpRequestTypeEnum.POST;
	private HttpResponseTypeEnum responseType = HttpResponseTypeEnum.RESPONSE_STRING;
	/**
	 * Seconds; multiplied by 1000 for both the connect and the socket timeout, e.g. 10 becomes
	 * 10000 ms.
	 */
	private int timeout = 10;

	public BaseHttpHelper(Context context) {
		this(context, "");
	}

	public BaseHttpHelper(Context context, String url) {
		this(context, url, null);
	}

	public BaseHttpHelper(Context context, String url, HttpListener listener) {
		this.context = context;
		// The stored URL is always the result of ServerSetting.rewrite, here and in setUrl.
		this.url = ServerSetting.rewrite(url);
		if (listener != null) {
			this.httpListeners.add(listener);
		}
		this.httpClient = new DefaultHttpClient();
		this.httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, this.timeout*1000);
		this.httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, this.timeout*1000);
	}

	public int getMaxTimes() {
		return maxTimes;
	}

	@Deprecated
	public void setMaxTimes(int maxTimes) {
		this.maxTimes = maxTimes;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = ServerSetting.rewrite(url);
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public HttpRequestTypeEnum getRequestType() {
		return requestType;
	}

	public void setRequestType(HttpRequestTypeEnum requestType) {
		this.requestType = requestType;
	}

	public HttpResponseTypeEnum getResponseType() {
		return responseType;
	}

	public void setResponseType(HttpResponseTypeEnum responseType) {
		this.responseType = responseType;
	}
	
	public int getTimeout(){
		return this.timeout;
	}
	
	/**
	 * Writes straight into the client parameters, so it applies to requests started after this
	 * call, e.g. 30 gives 30000 ms.
	 */
	public void setTimeout(int seconds){
		this.timeout = seconds;
		this.httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, this.timeout*1000);
		this.httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, this.timeout*1000);
	}

	/**
	 * A null value stays in the list but is skipped, key included, when the request is built.
	 */
	public void addParam(String key, Object value) {
		this.dataList.add(new KeyValuePair(key, value));
	}

	public void addParam(String key, File value) {
		this.dataList.add(new KeyValuePair(key, value));
	}

	/**
	 * In a POST this becomes a file part whose file name is read from the pair's getData().
	 */
	public void addParam(String key, byte[] value) {
		this.dataList.add(new KeyValuePair(key, value));
	}

	public void addConfirmListener(HttpListener listener) {
		this.httpListeners.add(listener);
	}

	// 拼接登入后的cookies和验证码cookies
	private String getRequestCookies() {
		// 获取http请求的cookies
		StringBuilder sb = new StringBuilder();
		// Example: a login cookie a=1 and a verify-code cookie b=2 give a=1;b=2; while two blank
		// values give an empty string, which means no Cookie header is sent.
		SharedPreferences sPreferences;
		String strLoggedCookie = "";
		sPreferences = this.context.getSharedPreferences("login_wap", Context.MODE_PRIVATE);
		strLoggedCookie = sPreferences.getString("wap", "");
		if (!StringUtil.isNullOrWhiteSpace(strLoggedCookie)) {
			sb.append(strLoggedCookie);
			sb.append(";");
		}

		sPreferences = this.context.getSharedPreferences("vc_wap", Context.MODE_PRIVATE);
		String strVerifyCodeCookie = sPreferences.getString("verifyCodeCookie",
				"");
		if (!StringUtil.isNullOrWhiteSpace(strVerifyCodeCookie)) {
			sb.append(strVerifyCodeCookie);
			sb.append(";");
		}
		return sb.toString();
	}

	private String getUserAgent() {
		String mtype = android.os.Build.MODEL; // 手机型号
		String mtyb = android.os.Build.BRAND; // 手机品牌
		// Brand and model follow the Android prefix with no separators between them.
		return "Android" + mtyb + mtype;
	}

	/**
	 * Hook called on the worker thread before the request is built, so an override may still
	 * change the URL or parameters.
	 */
	public void onBeforeSendingRequest(BaseHttpHelper httpHelper) {
	}

	public void start() {
		this.httpAnsyTask = new HttpAnsyTask();
		this.httpAnsyTask.execute();
	}
	
	/**
	 * On Honeycomb and later the task runs on the shared thread pool, so several helpers can run
	 * at once; older versions fall back to execute(), and the params are not read by
	 * doInBackground.
	 */
	public void startParallel(Object...params){
		this.httpAnsyTask = new HttpAnsyTask();
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			this.httpAnsyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}else{
			this.httpAnsyTask.execute();
		}
	}

	public void abort() {
		if (this.httpAnsyTask != null) {
			// cancel(false) does not interrupt the worker; AsyncTask then calls onCancelled
			// instead of onPostExecute, so no onSuccess reaches the listeners.
			this.httpAnsyTask.cancel(false);
		}
	}

	/**
	 * Called from the worker thread; the code and msg travel in the message Bundle so
	 * passErrorMsgHandler can call the listeners on its own thread.
	 */
	private void passErrorMsg(int code, String msg) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("code", code);
		bundle.putString("msg", msg);
		message.setData(bundle);
		this.passErrorMsgHandler.sendMessage(message);
	}

	/**
	 * Counts a failure; once the count reaches maxTimes, 3 by default, the error goes to
	 * listeners, otherwise a fresh task repeats the request.
	 */
	private void processHttpError(int code, String msg) {
		this.tryTimes += 1;
		if (this.tryTimes >= this.maxTimes) {
			passErrorMsg(code, msg);
		} else {
			this.httpAnsyTask.cancel(false);
			httpAnsyTask = new HttpAnsyTask();
			this.httpAnsyTask.execute();
		}
	}

	/**
	 * Created with no Looper argument, so it binds to the thread that constructed the helper,
	 * which must have one.
	 */
	private Handler passErrorMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			for (HttpListener listener : BaseHttpHelper.this.httpListeners) {
				listener.onFailed(BaseHttpHelper.this, msg.getData().getInt(
						"code"), msg.getData().getString("msg"));
			}
		}
	};

	private class HttpAnsyTask extends AsyncTask<Object, Integer, HttpResponseData> {
		/**
		 * Set to the POST body length before execution; it stays 0 for GET, which suppresses
		 * progress reports.
		 */
		private float totalSize = 0f;
		@Override
		protected void onPreExecute() {
			for (HttpListener listener : BaseHttpHelper.this.httpListeners) {
				listener.onBegin(BaseHttpHelper.this);
			}
		}
		
		@Override
		protected HttpResponseData doInBackground(Object... params) {
			long startTime = 0;
			long elapsedTime = 0;
			HttpResponseData httpResponseData = null;

			BaseHttpHelper.this.onBeforeSendingRequest(BaseHttpHelper.this);
			try {
				if (BaseHttpHelper.this.requestType.equals(HttpRequestTypeEnum.GET)) {
					StringBuilder strUrl = new StringBuilder(
							BaseHttpHelper.this.url);
					// The ? is added only when the URL has none and at least one parameter exists.
					if (!BaseHttpHelper.this.url.contains("?") && BaseHttpHelper.this.dataList.size()>0) {
						strUrl.append("?");
					}
					Boolean hasSplit = true; //是否是第一个参数，用于忽略&的位置
					for (KeyValuePair item : BaseHttpHelper.this.dataList) {
						if (item.getValue() != null) {
							if(!hasSplit){
								strUrl.append("&");
							}
							strUrl.append(item.getKey());
							strUrl.append("=");
							// Only values are URL-encoded; keys go in as given, e.g. key q with
							// value "a b" becomes q=a+b.
							strUrl.append(URLEncoder.encode(item.getValue()
									.toString()));
							hasSplit = false;
						}
					}

					HttpGet httpGet = new HttpGet(strUrl.toString());
					BaseHttpHelper.this.httpRequest = httpGet;
				} else {
					// A POST always sends multipart form data, even when every parameter is a
					// string.
					HttpPost httpPost = new HttpPost(BaseHttpHelper.this.url);
					ProgressMultipartEntity entity = new ProgressMultipartEntity(
							new ProgressMultipartEntity.ProgressListener() {
								@Override
								public void transferred(long num) {
									// totalSize is a float, so the division is fractional: 512 of
									// 2048 bytes reports 25; nothing is reported while the length
									// is not positive.
									if(totalSize > 0){
										publishProgress((int) ((num / totalSize) * 100));
									}
								}
							});

					StringBody stringBody;
					FileBody fileBody;
					ByteArrayBody byteArrayBody;
					for (KeyValuePair item : BaseHttpHelper.this.dataList) {
						if (item.getValue() != null) {

							// File values become file parts, byte arrays become named byte parts,
							// and anything else is sent as its toString() in UTF-8.
							if (item.getValue() instanceof File) {
								fileBody = new FileBody(
										(File) item.getValue());
								entity.addPart(item.getKey(), fileBody);
							} else if (item.getValue() instanceof byte[]) {
								byte[] bytes = (byte[]) item.getValue();
								String fileName = (String) item.getData();
								byteArrayBody = new ByteArrayBody(bytes,
										fileName);
								entity.addPart(item.getKey(),
										byteArrayBody);
							} else {
								stringBody = new StringBody(item
										.getValue().toString(),
										Charset.forName("UTF-8"));
								entity.addPart(item.getKey(),
										stringBody);
							}
						}
					}
					// Read only after every part is added, so it covers the whole body.
					totalSize = entity.getContentLength();
					httpPost.setEntity(entity);
					BaseHttpHelper.this.httpRequest = httpPost;
				}
				BaseHttpHelper.this.httpRequest.setHeader("Accept",
						"text/plain");
				String strCookie = getRequestCookies();
				if (!StringUtil.isNullOrWhiteSpace(strCookie)) {
					BaseHttpHelper.this.httpRequest
							.setHeader(new BasicHeader("Cookie", strCookie));
				}
				BaseHttpHelper.this.httpRequest.setHeader("User-Agent",
						getUserAgent());

				startTime = System.currentTimeMillis();
				HttpResponse httpResponse = BaseHttpHelper.this.httpClient
						.execute(BaseHttpHelper.this.httpRequest);
				elapsedTime = System.currentTimeMillis() - startTime;

				httpResponseData = new HttpResponseData();
				httpResponseData.setCookies(httpResponse
						.getHeaders("Set-Cookie"));
				httpResponseData.setStatusCode(httpResponse.getStatusLine()
						.getStatusCode());
				// RESPONSE_STRING gives a String body; any other type gives a byte array, which
				// onSuccess receives as an Object.
				if (BaseHttpHelper.this.responseType == HttpResponseTypeEnum.RESPONSE_STRING) {
					httpResponseData.setResponseData(EntityUtils
							.toString(httpResponse.getEntity()));
				} else {
					httpResponseData.setResponseData(EntityUtils
							.toByteArray(httpResponse.getEntity()));
				}
			} catch (ConnectTimeoutException e1) {
				// A connect timeout reports code 0; a host connection failure or any other
				// exception reports code 102. Each path returns null, so onPostExecute sends
				// nothing.
				elapsedTime = System.currentTimeMillis() - startTime;
				passErrorMsg(0, "连接服务器超时");
				return null;
			} catch (HttpHostConnectException e1) {
				elapsedTime = System.currentTimeMillis() - startTime;
				Log.e(TAG, String.format("doInBackground failed:%s", e1.getMessage()));
				passErrorMsg(102, "网络不给力");
				return null;
			} catch (Exception e1) {
				elapsedTime = System.currentTimeMillis() - startTime;
				Log.w(TAG, String.format("doInBackground failed:%s", e1.getMessage()));
				passErrorMsg(102, "网络不给力");
				return null;
			} finally {
				// Integer division gives whole seconds, e.g. 2500 ms logs as 2s.
				Log.e(TAG, "elapsed time : " + (elapsedTime/1000) + "s");
			}

			return httpResponseData;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			for (HttpListener listener : BaseHttpHelper.this.httpListeners) {
				listener.onProgress(BaseHttpHelper.this, progress);
			}
		}

		@Override
		protected void onPostExecute(HttpResponseData httpResponseData) {
			// A null result means onFailed was already posted, so no onSuccess is sent.
			if (httpResponseData != null) {
				for (HttpListener listener : BaseHttpHelper.this.httpListeners) {
					listener.onSuccess(BaseHttpHelper.this, httpResponseData.getStatusCode(),
							httpResponseData.getCookies(),
							httpResponseData.getResponseData());
				}
			}
		}

		@Override
		protected void onCancelled() {
			// A task cancelled before doInBackground ran has sent no request.
			if (BaseHttpHelper.this.httpRequest != null) {
				BaseHttpHelper.this.httpRequest.abort();
			}
		}
	}
}
