/*
 * Lets the user pick photos for an order from the camera or the album, shows each one in the next
 * slot of a grid and uploads it straight away. The file ids the server returns are collected and
 * sent together with the order id when the upload button is pressed. takePhoto must run first,
 * because onActivityResult reads the bitmap and file back through the dialog instance it opened.
 * Both requests go through the base class listener, and the tag set on each request picks the
 * branch of doOnNetworkSuccess that handles its reply.
 */
package com.caltetix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.caltetix.BLL.RentService;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.AcquirePictureDialog;
import com.caltetix.view.TipsDialog;
import com.caltetix.wap.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity
public class AddPhotoActivity extends BaseActivity {
	/**
	 * Tags compared in doOnNetworkSuccess to tell an image upload reply from the final save reply.
	 */
	private static final int tagUploadImg = 1;
	private static final int tagSaveUpload = 2;
	private static final String TAG = "AddPhotoActivity";
	@ViewById
	GridLayout gridLayoutPhotos;
	private Bitmap bitmap;
	private AcquirePictureDialog acquirePictureDialog;
	/**
	 * Index of the next grid child to fill, which is also the number of photos picked so far.
	 */
	private int imageViewId=0;
	private DBHelper dbHelper;
	private long userId;
	/**
	 * Server file ids in the order their upload replies arrive; saveUpload sends them as one JSON
	 * array.
	 */
	private List<Integer> imgIdList=new ArrayList<Integer>();
	private long orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_photo);
		ExitApplication.getInstance().addActivity(this);
		dbHelper=getHelper();
		setHeaderTitle("补充证件照片");
		userId=getCurrentUserId();
		Intent intent=getIntent();
		// Falls back to 0 when the launching intent carries no orderId extra.
		orderId=intent.getLongExtra("orderId", 0);
		
	}
	@Click(R.id.buttonSaveUpload)
	void takePhoto(){
		// Slots 0 and 1 are filled by the first two picks, leaving imageViewId at 2, so the picker
		// opens only while fewer than two photos are chosen.
		if(this.imageViewId>1){
			this.showMiddleToast("上传图片过多");
		}else{
			// request codes: 10 = camera, 20 = album
			this.acquirePictureDialog=AcquirePictureDialog.open(this, 10, 20);
		}
	}
	@Click(R.id.btnUpload)
	void saveUpload(){
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, myHttpLisenter);
		httpRequest.setUrl("https://v4.wap.rentapp.example/payrent/saveorderupload.htm");
		httpRequest.setTag(tagSaveUpload);
		// An empty id list is sent as an empty JSON array.
		httpRequest.addParam("orderImgIds", new JSONArray(this.imgIdList));
		httpRequest.addParam("orderId", orderId);
		httpRequest.start();
	}
	private void doUploadImg(File file) {
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, myHttpLisenter);
		httpRequest.setUrl("https://v4.wap.rentapp.example/uploader/uploadimg.htm");
		httpRequest.setTag(tagUploadImg);
		// The upload is owned by the logged-in user id read from preferences, and the category
		// code comes from the enum.
		httpRequest.addParam("owner",userId);
		httpRequest.addParam("category", ImgCategoryEnum.RentContract
				.getCode());
		httpRequest.addParam("file", file);
		httpRequest.start();
	}
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		try {
			if (httpHelper.getTag() == tagUploadImg) {
				// The id is appended before the reply is stored locally, so it stays in the list
				// even if a later step in this block throws.
				this.imgIdList.add(data.getJSONObject("data").getInt("fileId"));
				JSONObject jsonData = data.getJSONObject("data");
				RentService.saveOrderImgToDb(this.dbHelper,jsonData);
				super.showMiddleToast(data.getString("resultMsg"));
			}else if(httpHelper.getTag()==tagSaveUpload){
				TipsDialog dialog = new TipsDialog(this, R.layout.dialog_tips,
						"保存成功，请耐心等待客服审核");
				dialog.setOnOkClick(new View.OnClickListener() {
					public void onClick(View v) {
						AddPhotoActivity.this.finish();
					}
				});
			}
		} catch (Exception e) {
			// A reply missing data, fileId or resultMsg throws a JSONException that is logged here
			// and not rethrown.
			Log.w(TAG, String.format("doOnNetWordSuccess failed:%s",
					e.getMessage()));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or album pick returns another result code and is ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 20) {
				try {
					bitmap = this.acquirePictureDialog.getBitmap(20, data);
					File file = this.acquirePictureDialog.getFile(20, data);
					// The slot is chosen by the current index, and the index is advanced before
					// the bitmap is set and the upload started.
					ImageView imageView = (ImageView) this.gridLayoutPhotos
							.getChildAt(imageViewId);
					this.imageViewId++;
					imageView.setImageBitmap(bitmap);
					this.doUploadImg(file);
				} catch (Exception e) {
					Log.w(TAG,
							String.format("onActivityResult failed:%s",
									e.getMessage()));
				}
			} else if (requestCode == 10) {
				try {
					// The camera branch follows the same steps as the album branch, only fetching
					// the file before the bitmap.
					File file = this.acquirePictureDialog.getFile(10, data);
					bitmap = this.acquirePictureDialog.getBitmap(10, data);
					ImageView imageView = (ImageView) this.gridLayoutPhotos
							.getChildAt(imageViewId);
					this.imageViewId++;
					imageView.setImageBitmap(bitmap);
					this.doUploadImg(file);
				} catch (Exception e) {
					Log.w(TAG,
							String.format("onActivityResult failed:%s",
									e.getMessage()));
				}
			}
		}
	}
	
}
