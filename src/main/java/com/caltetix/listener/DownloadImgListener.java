/*
 * Callback handing over an ImageView and a picture id string for download.
 */
package com.caltetix.listener;

import android.widget.ImageView;

public interface DownloadImgListener {
	void onDownloadImg(ImageView imgIDNo,String picId);
}
