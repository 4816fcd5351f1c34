/*
 * Stand-in for ImageMemoryCache of Trinea's android-common library (cn.trinea.android.common),
 * which is not served. The screens use only its callback interface; ImageCache does the caching.
 */
package cn.trinea.android.common.service.impl;

import android.graphics.Bitmap;
import android.view.View;

import cn.trinea.android.common.entity.FailedReason;

public class ImageMemoryCache {

	/**
	 * How ImageCache.get reports, on the main thread, for the view it was given.
	 */
	public interface OnImageCallbackListener {
		void onPreGet(String imageUrl, View view);

		void onGetNotInCache(String imageUrl, View view);

		void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache);

		void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason);
	}
}
