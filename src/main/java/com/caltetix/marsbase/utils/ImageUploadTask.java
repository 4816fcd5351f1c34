/*
 * Uploads one image off the UI thread and reports the outcome to a caller's Handler as a Message.
 * execute takes four strings: a URL format that is filled with the stored user id, a local image
 * path, an owner id and a numeric category. doInBackground stores the category in a field.
 * onPostExecute later reads that field on the UI thread to choose the entity type for the server's
 * JSON reply. The progress dialog shown in onPreExecute is cancelled when the result arrives,
 * before the message is sent.
 */
package com.caltetix.marsbase.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caltetix.marsbase.entitys.ContractHouseImg;
import com.caltetix.marsbase.entitys.ContractImg;
import com.caltetix.marsbase.entitys.UserImage;
import com.caltetix.marsbase.enums.ImgCategoryEnum;
import com.caltetix.marsbase.enums.RequestResultEnum;
import com.caltetix.marsbase.widgets.ProgressDialog;

//图片上传
public class ImageUploadTask extends AsyncTask<String, Integer, String> {

	public static final int MSG_CODE_IMAGE_UPLOAD = 2332;
	public static final int MSG_CODE_IMAGE_UPLOAD_FAILD = 2337;
	private static final String TAG = ImageUploadTask.class.getSimpleName();
	private static final String SUCCESS_CODE = "0";

	private int imageCategory;
	private ProgressDialog progressDialog;

	private Context context;
	private Handler handler;
	/**
	 * The no-argument constructor leaves context and handler null, and onPreExecute and sendMsg
	 * both use them, so callers need the two-argument form.
	 */
	public ImageUploadTask() {
		super();
	}

	public ImageUploadTask(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context, "上传中...");
		progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected String doInBackground(String... params) {
		// Expected order is [0] URL format, [1] image path, [2] owner id, [3] category. A
		// non-numeric params[3] throws NumberFormatException here.
		imageCategory = Integer.parseInt(params[3]);
		// The format's placeholder receives the stored user id, which is "" when no user id is
		// stored.
		String targetUrl = String.format(params[0], SharedPreferencesUtil.getCurrentUserIdStr());
		String imagePath = params[1];
		String owerId = params[2];
		return ImageUtil.uploadImage(targetUrl, imagePath, owerId, imageCategory +"");
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e(TAG, "Response from server: " + result);
		progressDialog.cancel();
		sendMsg( result);
		super.onPostExecute(result);
	}

	private void sendMsg(String result) {
		try {
			// A null or non-JSON result throws here and lands in the catch, so the handler still
			// receives MSG_CODE_IMAGE_UPLOAD_FAILD.
			String code = JSONObject.parseObject(result).getString("code");
			Message msg = handler.obtainMessage();
			if (SUCCESS_CODE.equals(code)) {
				PhoneUtil.showBottomToast(context, "上传成功");
				String jsonObject = getJsonObjectStringFrom(result,"imageResult");
				Log.e(TAG , jsonObject);
				// The category picks the parsed type: the rent contract code gives ContractImg,
				// the rent house supporting code gives ContractHouseImg, and any other code gives
				// UserImage.
				if( imageCategory == ImgCategoryEnum.RentContract.getCode()){
					ContractImg contractImg = JSON.parseObject(jsonObject ,
							ContractImg.class);
					msg.obj = contractImg;
				}else if(imageCategory == ImgCategoryEnum.RentHouseSupporting.getCode()){
					ContractHouseImg contractHouseImg = JSON.parseObject(jsonObject,
							ContractHouseImg.class);
					msg.obj = contractHouseImg;
				}
				else{
					UserImage userImage = JSON.parseObject(jsonObject,
							UserImage.class);
					msg.obj = userImage;
				}
				msg.what = MSG_CODE_IMAGE_UPLOAD;
				handler.sendMessage(msg);
			} else {
				// Any code other than "0", including a missing one, is treated as a failed upload.
				handler.sendEmptyMessage(MSG_CODE_IMAGE_UPLOAD_FAILD);
				Toast.makeText(context,  RequestResultEnum.VOLLEY_ERROR_SERVER_DOWN.getMsg(), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(MSG_CODE_IMAGE_UPLOAD_FAILD);
			Log.e(TAG, e.getMessage()+"====result:"+result);
			Toast.makeText(context,  RequestResultEnum.VOLLEY_ERROR_NO_INTERNET.getMsg(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Expects a reply shaped like {"data":{key:...}}. If "data" is absent the chained call fails,
	 * and sendMsg's catch reports failure.
	 */
	public String getJsonObjectStringFrom(String result ,String key){
		return JSONObject.parseObject(result).getJSONObject("data").getString(key);
	}
}
