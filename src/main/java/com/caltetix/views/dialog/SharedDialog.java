/*
 * Builds a full-screen dialog that shares an invite link made from a code through ShareSDK to
 * WeChat, WeChat Moments or Sina Weibo, or by SMS. The factory method stores the code and link in
 * static fields, so all instances share them and the latest call wins. Share results arrive on the
 * PlatformActionListener and are posted as numbered messages to a Handler, which shows a matching
 * toast.
 */
package com.caltetix.views.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.caltetix.mars.R;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.utils.ImageUtil;
import com.caltetix.marsbase.utils.PhoneUtil;
import com.caltetix.marsbase.utils.StringUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 分享租房券邀请链接的对话框
 */
public class SharedDialog extends AlertDialog {

	/**
	 * Static and set by the factory; the click handlers read it at click time.
	 */
	private static String url;

    public static final String IMAGE_NAME = "sharedImg.png";

	public static String code;

    /**
     * Computed once, when the class loads, from ImageUtil.getFilePath().
     */
    public static final String IMAGE_PATH = ImageUtil.getFilePath() + IMAGE_NAME;
    public static final String CONTENT = "您的朋友送您50元租房券了，赶紧来领取吧 ";
    public static final String TITLE = "房租不用愁了";

	private Context context;

	/**
	 * Returns null when the code is blank or the share image is missing, so callers must check.
	 * ShareSDK is initialised and code is assigned before those checks, even when null is
	 * returned.
	 */
	public static SharedDialog createSharedDialog(Context context,String code_tmp){
		SharedDialog sharedDialog = null;
		code = code_tmp;
		ShareSDK.initSDK(context);
		if (StringUtil.isNullOrWhiteSpace(code)) {
			return null;
		}


		// Every share option attaches this image, so no dialog is built without it.
		File file = new File(IMAGE_PATH);
		if(!(file.exists())){
			ZFBLog.e("SharedDialog", "sharedImg不存在");
			return null;
		}
		// 创建dialog
		url = "http://wechat.rental.example/luna/beInvited/" + code_tmp;
		ZFBLog.e("SharedDialog",url);
		// The constructor already shows the dialog, so the returned instance is visible.
		sharedDialog = new SharedDialog(context);
		return sharedDialog;
	}

	protected SharedDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		// AlertDialog installs its own layout when first shown, so the custom layout is set after
		// show() to replace it.
		show();
		Window window = this.getWindow();
		window.setContentView(R.layout.dialog_shared);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ImageView delButton = (ImageView) window.findViewById(R.id.delButton);
		LinearLayout wechatPicker = (LinearLayout) window
				.findViewById(R.id.wechatPicker);
		LinearLayout circleFriendsPicker = (LinearLayout) window
				.findViewById(R.id.circleFriendsPicker);
		LinearLayout messagePicker = (LinearLayout) window
				.findViewById(R.id.messagePicker);
		LinearLayout sinaPicker = (LinearLayout) window
				.findViewById(R.id.sinaPicker);
		delButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops ShareSDK before cancelling, pairing with initSDK in the factory.
				ShareSDK.stopSDK(context);
				SharedDialog.this.cancel();
			}
		});
		wechatPicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// WeChat and Moments use identical webpage parameters and differ only in the
				// target platform.
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setTitle(TITLE);
				sp.setText(CONTENT);
				sp.setImagePath(IMAGE_PATH);
				sp.setUrl(url);
				Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
				weChat.setPlatformActionListener(platformActionListener);
				weChat.share(sp);
			}
		});
		circleFriendsPicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setTitle(TITLE);
				sp.setText(CONTENT);
				sp.setImagePath(IMAGE_PATH);
				sp.setUrl(url);
				Platform circlefriends = ShareSDK.getPlatform(WechatMoments.NAME);
				circlefriends.setPlatformActionListener(platformActionListener);
				circlefriends.share(sp);
			}
		});
		messagePicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The link is appended to the SMS text.
				sendSMS("亲爱的，您的好友知道您租房不易，特地给您送来房租券了，赶紧⾛打开链接去付房租吧！"+ url);
			}
		});
		sinaPicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Weibo gets the link inside the text, since no URL field is set for it.
				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
				sp.setText(CONTENT + url);
				sp.setImagePath(IMAGE_PATH);
				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				weibo.setPlatformActionListener(platformActionListener);
				weibo.share(sp);
			}
		});
	}

	private PlatformActionListener platformActionListener = new PlatformActionListener() {

		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
			// Maps platform names to message codes 1 to 3; completion on any other platform posts
			// nothing.
			if (platform.getName().equals(SinaWeibo.NAME)) {
				handler.sendEmptyMessage(1);
			} else if (platform.getName().equals(Wechat.NAME)) {
				handler.sendEmptyMessage(2);
			} else if (platform.getName().equals(WechatMoments.NAME)) {
				handler.sendEmptyMessage(3);
			}
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			throwable.printStackTrace();
			// The throwable's message is carried in obj, although the handler shows only a generic
			// text.
			Message message = new Message();
			message.what = 6;
			message.obj = throwable.getMessage();
			handler.sendMessage(message);
		}

		@Override
		public void onCancel(Platform platform, int i) {
			handler.sendEmptyMessage(5);
		}
	};


	/**
	 * Created without an explicit Looper, so it uses the constructing thread's looper, and toasts
	 * run on that thread rather than in the SDK callbacks.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1:
					PhoneUtil.showBottomToast(context, "微博分享成功");
					break;
				case 2:
					PhoneUtil.showBottomToast(context, "微信分享成功");
					break;
				case 3:
					PhoneUtil.showBottomToast(context, "朋友圈分享成功");
					break;
				case 4:
					PhoneUtil.showBottomToast(context, "QQ分享成功");
					break;
				case 5:
					PhoneUtil.showBottomToast(context, "取消分享");
					break;
				case 6:
					PhoneUtil.showBottomToast(context, "分享失败");
					break;
			}
		}
	};

	/**
	 * SENDTO with a bare smsto: URI opens an SMS composer with no recipient, prefilled by the
	 * sms_body extra; startActivity throws if no app handles it.
	 */
	private void sendSMS(String smsBody) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsBody);
		context.startActivity(intent);
	}

}
