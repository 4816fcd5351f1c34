package com.caltetix.core.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltetix.marsbase.utils.ServerSetting;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Photos of the old screens: album paths, the server's image addresses, showing and rounding.
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";

	/**
	 * The file path of a picture picked from the album; the Uri's own path when the media store
	 * does not know it.
	 */
	public static String getAlbumImgPath(ContentResolver resolver, Uri uri) {
		Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
		} finally {
			cursor.close();
		}
	}

	/**
	 * The server keeps each image as uploaded and shows it as "n_" + file name; the big image is
	 * the one without that prefix: ".../n_a.jpg" gives ".../a.jpg".
	 */
	public static String getBigImgPath(String path) {
		if (path == null) {
			return null;
		}
		int index = path.lastIndexOf('/') + 1;
		if (path.startsWith("n_", index)) {
			return path.substring(0, index) + path.substring(index + 2);
		}
		return path;
	}

	/**
	 * Downloads and decodes the image; null when that fails. Blocks: call it off the UI thread.
	 */
	public static Bitmap getHttpBitmap(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(ServerSetting.rewrite(url)).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.w(TAG, String.format("getHttpBitmap failed:%s", e.getMessage()));
			return null;
		}
	}

	/**
	 * Shows a copy of the bitmap, scaled to the given height and width, in a box of that size; the
	 * caller may recycle its own.
	 */
	public static void setImgView(ImageView imageView, Bitmap bitmap, int height, int width) {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		}
		params.height = height;
		params.width = width;
		imageView.setLayoutParams(params);
		Bitmap shown = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap hands back the bitmap itself when it has that size already.
		imageView.setImageBitmap(shown != bitmap ? shown : bitmap.copy(bitmap.getConfig(), false));
	}

	/**
	 * The largest centred circle of the bitmap, transparent around it.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
