/*
 * Callbacks for a BaseHttpHelper request: start, progress percentages, response with status,
 * cookies and body, and failure.
 */
package com.caltetix.net;

import org.apache.http.Header;

public interface HttpListener {
	public void onBegin(BaseHttpHelper baseHttpHelper);
	public void onProgress(BaseHttpHelper baseHttpHelper, Integer[] progress);
	public void onSuccess(BaseHttpHelper baseHttpHelper,int statusCode, Header[] header, Object body);
	public void onFailed(BaseHttpHelper baseHttpHelper,int errorCode,String msg);
}
