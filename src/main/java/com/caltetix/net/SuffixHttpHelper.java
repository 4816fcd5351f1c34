package com.caltetix.net;

import android.content.Context;

import com.caltetix.marsbase.utils.ServerSetting;

public class SuffixHttpHelper extends BaseHttpHelper {
	public SuffixHttpHelper(Context context) {
		this(context, "");
	}

	public SuffixHttpHelper(Context context, String urlSuffix) {
		this(context, urlSuffix, null);
	}

	public SuffixHttpHelper(Context context, HttpListener listener) {
		super(context, null, listener);
	}

	public SuffixHttpHelper(Context context, String urlSuffix,
			HttpListener listener) {
		super(context, "http://v4.wap.example/" + urlSuffix, listener);
	}

	@Override
	public void setUrl(String urlSuffix) {
		this.url = ServerSetting.rewrite(urlSuffix);
	}
}
