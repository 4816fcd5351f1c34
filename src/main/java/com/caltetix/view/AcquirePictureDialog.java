/*
 * Shows a bottom-anchored menu that lets the user take a photo with the system camera or pick one
 * from the gallery, then turns the activity result back into a File or a decoded Bitmap. open
 * builds the dialog and returns the instance that holds the two request codes and the generated
 * camera filename. The host activity passes the requestCode and Intent from its onActivityResult
 * to getFile, getBitmap or getBitmapByWidth on that same instance, and each one branches on which
 * code matched. The camera branch needs filename, which is set only after the camera option was
 * clicked on that instance.
 */
package com.caltetix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import cn.trinea.android.common.util.ImageUtils;

import com.caltetix.core.util.ImageUtil;
import com.caltetix.wap.android.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AcquirePictureDialog {
	public enum PictureSource {
		FromCamera, FromAlbum
	}

	/**
	 * Name of the camera output file under /sdcard/temp/; stays null until the camera option is
	 * chosen.
	 */
	private String filename;
	private Activity mActivity;
	private int requestCodeForAlbum;
	private int requestCodeForCamera;

	public static AcquirePictureDialog open(final Activity mActivity,
			final int requestCodeForCamera, final int requestCodeForAlbum) {

		final AcquirePictureDialog acquirePictureDialog = new AcquirePictureDialog(
				mActivity, requestCodeForCamera, requestCodeForAlbum);

		final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
		dialog.show();
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.menu_option);

		window.setGravity(Gravity.BOTTOM);

		View viewCancle = window.findViewById(R.id.relativeLayoutCancle);
		viewCancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		View viewCamera = window.findViewById(R.id.relativeLayoutCamera);
		viewCamera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				// 利用系统自带的相机应用:拍照
				Intent target = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				// The pattern gives a 14-digit name with second resolution plus .jpg, so two
				// captures started within the same second share one file name.
				acquirePictureDialog.filename = sdf.format(new Date()) + ".jpg";
				File file = new File("/sdcard/temp/",
						acquirePictureDialog.filename);
				// Creates /sdcard/temp/ if it is missing, so the camera app can write to the Uri
				// passed as EXTRA_OUTPUT.
				file.getParentFile().mkdirs();
				Uri uri = Uri.fromFile(file);
				target.putExtra(MediaStore.EXTRA_OUTPUT, uri);

				// The photo is written to the file given in EXTRA_OUTPUT, not returned in the
				// Intent, so the result methods rebuild the path from filename when they receive
				// requestCodeForCamera.
				mActivity.startActivityForResult(target,
						requestCodeForCamera);

			}
		});

		View viewAlbum = window.findViewById(R.id.relativeLayoutAlbum);
		viewAlbum.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				// The chosen image comes back as a content Uri in data.getData(), which the album
				// branches below turn into a file path.
				Intent target = new Intent("android.intent.action.PICK");
				target.setType("image/*");
				mActivity.startActivityForResult(target,requestCodeForAlbum);
			}
		});

		return acquirePictureDialog;
	}

	private AcquirePictureDialog(Activity act, int code1, int code2) {
		this.mActivity = act;
		this.requestCodeForCamera = code1;
		this.requestCodeForAlbum = code2;
	}

	/**
	 * Returns null when requestCode matches neither stored code; for the album code, data must be
	 * non-null because its Uri is read.
	 */
	public File getFile(int requestCode, Intent data) {

		File file = null;
		if (requestCode == requestCodeForAlbum) {
			ContentResolver resolver = mActivity.getContentResolver();
			Uri originalUri = data.getData(); // 获得图片的uri
			file = new File(ImageUtil.getAlbumImgPath(resolver, originalUri));
		} else if (requestCode == requestCodeForCamera) {
			String name = "/sdcard/temp/";
			file = new File(name, filename);
		}

		return file;
	}

	public Bitmap getBitmapByWidth(int requestCode, Intent data,int width) {

		String strImgPath = null;
		if (requestCode == requestCodeForAlbum) {
			Uri originalUri = data.getData(); // 获得图片的uri
			strImgPath = ImageUtil.getAlbumImgPath(
					mActivity.getContentResolver(), originalUri);
		} else if (requestCode == requestCodeForCamera) {
			String name = "/sdcard/temp/";
			strImgPath = name + filename;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass with inJustDecodeBounds only fills outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(strImgPath, opts);
		// Keeps the aspect ratio for the requested width. For example, a 3000x4000 source with
		// width 600 gives 4000*600/3000 = 800.
		int requiredHeight = opts.outHeight*width/opts.outWidth;
        // The subsampling factor is chosen from the target size, and the second decode below then
        // loads only the reduced bitmap.
        opts.inSampleSize = ImageUtils.calculateInSampleSize(opts, width, requiredHeight);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(strImgPath, opts);
	}
	
	public Bitmap getBitmap(int requestCode, Intent data) {
		String strImgPath = null;
		if (requestCode == requestCodeForAlbum) {
			Uri originalUri = data.getData(); // 获得图片的uri
			strImgPath = ImageUtil.getAlbumImgPath(
					mActivity.getContentResolver(), originalUri);
		} else if (requestCode == requestCodeForCamera) {
			String name = "/sdcard/temp/";
			strImgPath = name + filename;
		}

		// Decodes at full resolution; BitmapFactory returns null when the path cannot be decoded.
		return BitmapFactory.decodeFile(strImgPath);
	}

}
