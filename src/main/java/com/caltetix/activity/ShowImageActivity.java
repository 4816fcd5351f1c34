package com.caltetix.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.caltetix.core.util.ExitApplication;
import com.caltetix.core.util.ImageUtil;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the big image at the "url" extra, as the photo screens open it by StartHelper.
 */
@EActivity
public class ShowImageActivity extends BaseActivity {

	@ViewById(R.id.imageView)
	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		ExitApplication.getInstance().addActivity(this);
		setHeaderTitle("查看图片");

		loadImage(getIntent().getStringExtra("url"));
	}

	@Background
	void loadImage(String url) {
		showImage(ImageUtil.getHttpBitmap(url));
	}

	/**
	 * A download that failed leaves the view empty.
	 */
	@UiThread
	void showImage(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
