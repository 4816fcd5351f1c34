/*
 * Lets the user pick up to two ID photos for an order and submit them. Each picked picture is
 * shown in the next free slot of the photo grid and uploaded at once. The upload response's file
 * id is kept in imgIdList, which the save button later sends along with the order id. Both server
 * replies come back through doOnNetworkSuccess, and the request tag set when each request was
 * built tells them apart.
 */
package com.caltetix.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.caltetix.BLL.RentService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.core.util.ImageUtil;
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

/**
 * 界面功能：补充证件照片
 *
 */
@EActivity
public class AddPhotoActivity extends BaseActivity {

	private static final String TAG = "AddPhotoActivity";
	/**
	 * Tags let doOnNetworkSuccess tell an image-upload reply from a save reply, since both
	 * requests share myHttpLisenter.
	 */
	private static final int tagUploadImg = 1;
	private static final int tagSaveUpload = 2;

	@ViewById
	GridLayout gridLayoutPhotos;

	/**
	 * Index of the next grid child to fill with a picked picture; it also counts how many pictures
	 * have been picked so far.
	 */
	private int imageViewId = 0;
	private int imageWidth;
	
	private AcquirePictureDialog acquirePictureDialog;
	private Bitmap bitmap;
	private DBHelper dbHelper;
	private long userId;
	private long orderId;
	/**
	 * Server file ids of uploaded pictures, in upload order; saveUpload sends this list as the
	 * orderImgIds array.
	 */
	private List<Integer> imgIdList = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_photo);
		ExitApplication.getInstance().addActivity(this);
		dbHelper = getHelper();
		
		setHeaderTitle("补充证件照片");
		
		userId = getCurrentUserId();
		// Falls back to 0 when the launching intent carries no orderId extra.
		orderId = getIntent().getLongExtra("orderId", 0L);
		
		// Each thumbnail is drawn as a square a quarter of the screen width, so a 1080-pixel-wide
		// screen gives 270 by 270.
		imageWidth = getScreenWidth()/4;
	}
	
	@Click(R.id.btnTakePhoto)
	void takePhoto() {
		// Only grid slots 0 and 1 are filled: after two picked pictures imageViewId is 2, so a
		// third tap shows a toast instead of opening the dialog.
		if(imageViewId > 1) {
			showMiddleToast("上传图片过多");
		} else {
			// The two request codes passed here are the ones onActivityResult checks for.
			acquirePictureDialog = AcquirePictureDialog.open(AddPhotoActivity.this, 
					10, 20);
		}
	}
	
	@Click(R.id.btnSaveUpload)
	void saveUpload() {
		
		// Saving needs at least one upload reply to have been handled, not merely a picture
		// picked.
		if(imgIdList.size() == 0) {
			showMiddleToast("请至少上传一张证件照片");
			return;
		} else {
			SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, myHttpLisenter);
			httpRequest.setUrl("https://v4.wap.rentpay.example/payrent/saveorderupload.htm");
			httpRequest.setTag(tagSaveUpload);
			httpRequest.addParam("orderImgIds", new JSONArray(imgIdList));
			httpRequest.addParam("orderId", orderId);
			httpRequest.start();
		}
	}
	
	private void doUploadImg(File file) {
		SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, myHttpLisenter);
		httpRequest.setUrl("https://v4.wap.rentpay.example/uploader/uploadimg.htm");
		httpRequest.setTag(tagUploadImg);
		// The upload is tied to the order through the owner parameter and carries the category
		// code from ImgCategoryEnum.
		httpRequest.addParam("owner", orderId);
		httpRequest.addParam("category", ImgCategoryEnum.NeedUploadRentContract.getCode());
		httpRequest.addParam("file", file);
		httpRequest.start();
	}
	
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper,
			JSONObject data, Header[] cookies) {
		/*
		 * 上传图片的返回结果：图片文件id
		 */
		try {
			if(httpHelper.getTag() == tagUploadImg) {
				// The file id comes from the nested data object, and the same object is then saved
				// to the local database.
				imgIdList.add(data.getJSONObject("data").getInt("fileId"));
				JSONObject responseData = data.getJSONObject("data");
				RentService.saveOrderImgToDb(dbHelper, responseData);
				showMiddleToast(data.getString("resultMsg"));
			} else if(httpHelper.getTag() == tagSaveUpload) {
				
				RentService.updateRentRecordIsNeedOrderImg(dbHelper, orderId);
				final TipsDialog dialog = new TipsDialog(this,
						R.layout.dialog_tips, "保存成功，请耐心等待客服审核");
				dialog.setOnOkClick(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		} catch(Exception e) {
			// Failures are logged and the user is told that the operation failed.
			Log.w(TAG, String.format("doOnNetWordSuccess failed:%s", e.getMessage()));
			showMiddleToast("操作失败，请重试");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any other result code, such as a cancel, is ignored and no slot is used.
		if(Activity.RESULT_OK == resultCode)
		{
			if(20 == requestCode)
			{
				try {
					bitmap = acquirePictureDialog.getBitmap(20, data);
					File file = acquirePictureDialog.getFile(20, data);
					// The slot index is advanced before the upload starts, so a failed upload
					// still uses up one of the two slots.
					ImageView imageView = (ImageView)gridLayoutPhotos.getChildAt(imageViewId);
					imageViewId ++;
					ImageUtil.setImgView(imageView, bitmap, imageWidth, imageWidth);
					doUploadImg(file);
					imageView.setImageBitmap(bitmap);
				} catch(Exception e) {
					Log.w(TAG, String.format("onActivityResult failed:%s", e.getMessage()));
				} 
			} else if(10 == requestCode) {
				try {
					File file = acquirePictureDialog.getFile(10, data);
					bitmap = acquirePictureDialog.getBitmap(10, data);
					ImageView imageView = (ImageView)gridLayoutPhotos.getChildAt(imageViewId);
					imageViewId ++;
					ImageUtil.setImgView(imageView, bitmap, imageWidth, imageWidth);
					doUploadImg(file);
					imageView.setImageBitmap(bitmap);
				} catch(Exception e) {
					Log.w(TAG, String.format("onActivityResult failed:%s", e.getMessage()));
				} 
			}
		}
	}
}
