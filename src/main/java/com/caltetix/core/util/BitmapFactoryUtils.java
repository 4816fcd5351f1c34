package com.caltetix.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapFactoryUtils {

	/**
	 * Decodes the file at 1/inSampleSize of its width and height (a power of two, as
	 * BitmapFactory rounds it); null when the file can't be decoded.
	 */
	public static Bitmap decodeFileWithInSampleSizeOption(String path, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
