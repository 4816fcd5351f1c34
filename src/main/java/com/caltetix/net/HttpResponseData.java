package com.caltetix.net;

import org.apache.http.Header;

/**
 * What BaseHttpHelper hands its listeners: status, Set-Cookie headers and the body (a String, or
 * a byte[] for a binary response).
 */
public class HttpResponseData {
	private int statusCode;
	private Header[] cookies;
	private Object responseData;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public Header[] getCookies() {
		return cookies;
	}

	public void setCookies(Header[] cookies) {
		this.cookies = cookies;
	}

	public Object getResponseData() {
		return responseData;
	}

	public void setResponseData(Object responseData) {
		this.responseData = responseData;
	}
}
