/*
 * Renders a view into a bitmap of its current size, inserts it into the system image store, then
 * shows a toast saying whether it was saved.
 */
package com.caltetix.marsbase.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

/**
 * Saves what a view shows as a picture in the gallery.
 */
public class ScreenShot {

    public static void shoot(Activity activity, View view) {
        // A view not yet laid out has width or height 0, and createBitmap then throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "voucher" + System.currentTimeMillis(), null);
        PhoneUtil.showBottomToast(activity, url != null ? "已保存到相册" : "保存失败");
    }
}
