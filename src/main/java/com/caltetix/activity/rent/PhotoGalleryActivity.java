/*
 * Shows every image in external MediaStore storage, newest first, in a grid loaded through
 * Universal Image Loader. Tapping a cell toggles its check overlay. Together with the count
 * already picked passed in by the caller, at most 10 images can be chosen. Picked paths go into
 * `checkedFiles` in tap order, and `mSparseBooleanArray` records which grid positions are checked
 * so recycled cells redraw the right overlay. The select button returns the count and the path
 * list as the activity result.
 */
package com.caltetix.activity.rent;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caltetix.activity.BaseActivity;
import com.caltetix.wap.android.R;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringRes;

@EActivity
public class PhotoGalleryActivity extends BaseActivity {

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	private ArrayList<String> imageUrls;// 所有图片的路径

	private PhotoGalleryActivity.ImageAdapter imageAdapter;

	private ArrayList<String> checkedFiles = new ArrayList<String>();// 选择的文件名

	/**
	 * Images the caller already holds; they count toward the limit of 10.
	 */
	private int selectedCount;// 已经选择的照片张数

	private Button selectBtn;

	@StringRes(R.string.photo_gallery_header_text)
	String headerText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_gallery);
		mSparseBooleanArray = new SparseBooleanArray();

		// 选择按钮事件监听
		selectBtn = (Button) findViewById(R.id.btn_select);
		// "size" is always set, but "list" is set only when something was picked, so the caller
		// must check the size first.
		selectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				int size = checkedFiles.size();
				intent.putExtra("size", size);
				if (size != 0) {
					intent.putStringArrayListExtra("list", checkedFiles);
				}
				PhotoGalleryActivity.this.setResult(RESULT_OK, intent);
				PhotoGalleryActivity.this.finish();
			}
		});

		// 获取已经选择的照片张数
		selectedCount = this.getIntent().getIntExtra("selectedCount", 0);

		setHeaderTitle(headerText);

		String[] columns = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };

		// The sort key is the date taken in descending order; only the DATA column, the file path,
		// is read per row.
		Cursor imagecursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, "datetaken DESC");

		imageUrls = new ArrayList<String>();

		for (int i = 0; i < imagecursor.getCount(); i++) {
			imagecursor.moveToPosition(i);
			int dataColumnIndex = imagecursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			imageUrls.add(imagecursor.getString(dataColumnIndex));

		}
		imagecursor.close();

		// The image loader needs a configuration before its first use; a later init is ignored.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// A stub drawable is shown while loading; bitmaps are stretched to the view and cached
		// only in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.stub)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).cacheOnDisk(false).build();

		imageAdapter = new PhotoGalleryActivity.ImageAdapter(this, imageUrls);

		GridView gridView = (GridView) findViewById(R.id.photo_gallery_gridview);
		gridView.setAdapter(imageAdapter);

	}

	/**
	 * The cell's tag holds its grid position, and the visibility of `imageview1`, the check
	 * overlay, is the current checked state.
	 */
	private View.OnClickListener onPhotoCheckBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();

			View view = v.findViewById(R.id.imageview1);

			int size = checkedFiles.size();

			if (view.getVisibility() == View.INVISIBLE) {
				// 已选照片加当前选择的照片达到十张
				if (selectedCount + size >= 10) {
					showMiddleToast("最多可上传10张图片");
					return;
				}
				String filename = imageUrls.get(pos);
				checkedFiles.add(filename);
				selectBtn.setText("选择(" + (size + 1) + ")");
				view.setVisibility(View.VISIBLE);
				mSparseBooleanArray.put(pos, true);
			} else {
				String filename = imageUrls.get(pos);
				// Removes by path, so the entry goes whatever order it was tapped in; the label
				// shows the count before the change, minus one.
				checkedFiles.remove(filename);
				selectBtn.setText("选择(" + (size - 1) + ")");
				view.setVisibility(View.INVISIBLE);
				mSparseBooleanArray.put(pos, false);
			}

		}
	};

	SparseBooleanArray mSparseBooleanArray;// 用来记录选中状态的map

	public class ImageAdapter extends BaseAdapter {

		Context mContext;

		LayoutInflater mInflater;

		ArrayList<String> mList;

		public ImageAdapter(Context context, ArrayList<String> imageList) {
			super();
			mContext = context;

			mInflater = LayoutInflater.from(mContext);
			mSparseBooleanArray = new SparseBooleanArray();

			mList = new ArrayList<String>();
			this.mList = imageList;

		}

		/**
		 * Returns checked paths in grid-position order, not in tap order as `checkedFiles` does.
		 */
		public ArrayList<String> getCheckedItems() {
			ArrayList<String> mTempArry = new ArrayList<String>();

			for (int i = 0; i < mList.size(); i++) {
				if (mSparseBooleanArray.get(i)) {
					mTempArry.add(mList.get(i));
				}
			}

			return mTempArry;
		}

		@Override
		public int getCount() {
			// The count comes from the activity's `imageUrls`, the same list passed in as `mList`.
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_photo_gallery,
						null);
			}

			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageview_photo_gallery);

			imageLoader.displayImage("file://" + imageUrls.get(position),
					imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Animation anim = AnimationUtils.loadAnimation(
									PhotoGalleryActivity.this, R.anim.fade_in);
							imageView.setAnimation(anim);
							anim.start();
						}
					});

			convertView.setOnClickListener(onPhotoCheckBoxClickListener);

			// The tag is reset on every bind, so a recycled cell reports its new position to the
			// click handler.
			convertView.setTag(position); // 设置Tag
			View view = convertView.findViewById(R.id.imageview1);

			// Recycled cells keep the overlay state of their previous image, so it is set
			// explicitly from the sparse array each time.
			if (mSparseBooleanArray.get(position)) {// 判断查看对应的key的checkbox是否选中
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}
}
