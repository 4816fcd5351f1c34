/*
 * Signs a user in by one of three routes: a typed account and password posted to dologin.htm, or a
 * QQ or Weibo authorization whose identity is posted to dothirdlogin.htm. Both requests go through
 * SuffixHttpHelper with myHttpLisenter and return to doOnNetworkSuccess, which uses the request
 * tag to tell them apart. On success it stores the user and bank list in the database, saves the
 * session cookie and user id in shared preferences, and closes the screen. The QQ route runs
 * loginListener, then getQQUserInfo and initOpenidAndToken, then mHandler. The Weibo route runs
 * SsoHandler, AuthListener, UsersAPI.show, mListener and weiboHandler. The fields name, photo,
 * openId and uid carry data between these callbacks.
 */
package com.caltetix.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.caltetix.BLL.SystemService;
import com.caltetix.BLL.UserService;
import com.caltetix.activity.BaseActivity;
import com.caltetix.marsbase.enums.UserFromEnum;
import com.caltetix.core.util.AccessTokenKeeper;
import com.caltetix.core.util.ExitApplication;
import com.caltetix.marsbase.utils.RsaUtil;
import com.caltetix.marsbase.utils.StringUtil;
import com.caltetix.marsbase.utils.ValidatorUtil;
import com.caltetix.dbmodels.DBHelper;
import com.caltetix.dbmodels.user.User;
import com.caltetix.marsbase.widgets.ProgressDialog;
import com.caltetix.entity.WeiboUser;
import com.caltetix.net.BaseHttpHelper;
import com.caltetix.net.SuffixHttpHelper;
import com.caltetix.view.LoginButton;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class LoginActivity extends BaseActivity {

	private static final String TAG = "LoginActivity";
	/**
	 * Request tags; doOnNetworkSuccess compares the helper's tag with tagThirdLogin to decide
	 * whether the reply came from a third-party login.
	 */
	private static int tagLogin = 1;
	private static int tagThirdLogin = 2;
	/**
	 * Shared by both login requests; it is created when a request starts and cancelled in every
	 * result callback, and it stays null until the first request, hence the null checks.
	 */
	ProgressDialog progressDialog;
	private int screenWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_login);
		ExitApplication.getInstance().addActivity(this);
		// mTencent is static, so it is created by the first LoginActivity and reused by later
		// instances.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(MY_APP_ID, this);
		}
		setHeaderTitle(login, registe, Registe1Activity_.class);
		
		showRightText();
		
		// Example: a 1080 px screen gives a 1060 px login button and two 510 px social buttons
		// side by side.
		screenWidth = getScreenWidth();
		ViewGroup.LayoutParams param = buttonLogin.getLayoutParams();
		param.width = screenWidth - 20;
		buttonLogin.setLayoutParams(param);
		
		param = imageButtonQQ.getLayoutParams();
		param.width = screenWidth / 2 - 30;
		imageButtonQQ.setLayoutParams(param);
		
		param = imageButtonSina.getLayoutParams();
		param.width = screenWidth / 2 - 30;
		imageButtonSina.setLayoutParams(param);
	}
		
	@Override
	protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, JSONObject data, Header[] cookies) {
		if (data != null) {
			try {
				if(progressDialog != null){
					progressDialog.cancel();
				}
				
				boolean redirectToRegisterSuccessActivity = false;
				// isThirdRegiste is read as a string and compared case-insensitively with "true".
				// When it matches, the account was newly created by this third-party login, and
				// the register-success screen is opened after this one closes.
				if (httpHelper.getTag() == tagThirdLogin) {
					saveDataToSharePreferences("login_wap", "third_login", true);
					
					if ("true".equalsIgnoreCase(data.getJSONObject("data").getString("isThirdRegiste"))) {
						redirectToRegisterSuccessActivity = true;
					}
				} else {
					saveDataToSharePreferences("login_wap", "third_login", false);
				}
				
				// A missing "data", "userPersonal" or "bankList" key throws JSONException, which
				// the catch below turns into the wrong-response toast.
				JSONObject userJson = data.getJSONObject("data").getJSONObject("userPersonal");
				JSONArray bankListJson = data.getJSONObject("data").getJSONArray("bankList");
				
				DBHelper dbHelper = getHelper();
				// strLoginCode is the value captured by the last doLogin call.
				User user = UserService.parseUserData2Db(dbHelper, userJson, strLoginCode);
				SystemService.parseBank2Db(dbHelper, bankListJson);
				
				String strLoggedCookie = readCookie(cookies, "wap");
				
				// The cookie is stored in name=value form rather than as the bare value.
				saveDataToSharePreferences("login_wap", "wap", "wap=" + strLoggedCookie);
				saveDataToSharePreferences("login_wap", "userId", user.getUserId());
				
				finish();
				
				if (redirectToRegisterSuccessActivity) {
					Intent intent = new Intent(this, RegisterSuccessActivity_.class);
					startActivity(intent);
				}
				
			} catch (Exception exp) {
				Log.w(TAG, String.format("doOnNetWordSuccess failed:%s", exp.getMessage()));
				Toast.makeText(getApplicationContext(), getString(R.string.WRONG_RESPONSE_FROM_SERVER), Toast.LENGTH_SHORT).show();
			}
		} else {
			if(progressDialog != null){
				progressDialog.cancel();
			}
			
			Toast.makeText(getApplicationContext(), getString(R.string.WRONG_RESPONSE_FROM_SERVER), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void doOnNetworkFailed(BaseHttpHelper httpHelper, String errorMsg) {
		// The superclass handles the failure message; this override only closes the progress
		// dialog.
		super.doOnNetworkFailed(httpHelper, errorMsg);
		
		if(progressDialog != null){
			progressDialog.cancel();
		}
	}
	
	@Override
	protected void doOnNetworkError(BaseHttpHelper httpHelper, String errosMsg) {
		super.doOnNetworkError(httpHelper, errosMsg);
		
		if(progressDialog != null){
			progressDialog.cancel();
		}
	}
	
	@StringRes(R.string.login)
	String login;
	
	@StringRes(R.string.btn_registe)
	String registe;
	
	@StringRes(R.string.wrong_login_code)
	String wrongLoginCode;
	
	@StringRes(R.string.wrong_pwd)
	String wrongPwd;
	
	@ViewById
	Button buttonLogin;
	
	@ViewById(R.id.editTextLoginCode)
	EditText editTextLoginCode;
	
	private String strLoginCode;
	
	@ViewById(R.id.editTextPassword)
	EditText editTextPassword;
	
	@Click(R.id.buttonLogin)
	protected void doLogin() {
		// Kept in a field because doOnNetworkSuccess passes it on when saving the user.
		strLoginCode = editTextLoginCode.getText().toString();
		// The pattern covers a user name beginning with a letter, an e-mail address, or an
		// 11-digit mobile number starting 13, 14, 15, 17 or 18, such as 13812345678.
		if (StringUtil.isNullOrWhiteSpace(strLoginCode)
				|| !ValidatorUtil.matches("^((?i)([a-z]\\w{3,15}))|(\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*)|(((13)|(14)|(15)|(17)|(18))\\d{9})$",
						strLoginCode)) {
			showMiddleToast(wrongLoginCode);
			return;
		}
		
		String strPwd = editTextPassword.getText().toString();
		// Any 6 to 16 characters are accepted: "abc12" (5) is rejected and "abc123" passes.
		if (StringUtil.isNullOrWhiteSpace(strPwd)
				|| !ValidatorUtil.matches("^.{6,16}$", strPwd)){
			showMiddleToast(wrongPwd);
			return;
		}
		
		try {
			// The password is replaced by its RSA-encrypted hex form before it is added as a
			// request parameter.
			strPwd = RsaUtil.encrypt2HexString(strPwd);
			
			progressDialog = new ProgressDialog(this);
			progressDialog.show();

			SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "dologin.htm", myHttpLisenter);
			httpRequest.setTag(tagLogin);
			httpRequest.addParam("loginCode", strLoginCode);
			httpRequest.addParam("password", strPwd);
			httpRequest.start();
			
			
		} catch (Exception ex) {
			Log.w(TAG,String.format("onloginClickListener failed:%s", ex.getMessage()));
		}
		
	}
	
	/**
	 * QQ变量
	 */
	public static Tencent mTencent;
	public static String MY_APP_ID = "YOUR_QQ_APP_ID";
	private UserInfo mInfo;
	private String name;
	private String photo;
	
	@ViewById
	Button imageButtonQQ;
	@Click(R.id.imageButtonQQ)
	protected void doQQLogin() {
		// An existing valid session is logged out first, so the authorization screen always
		// appears and loginListener fires again.
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", loginListener);
		} else {
			mTencent.logout(this);
			mTencent.login(this, "all", loginListener);
		}
	}
	
	/**
	 * Adapter that casts a completed response to JSONObject and passes it to doComplete; errors
	 * and cancellations are ignored.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}
	
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			// getQQUserInfo only does anything when mTencent reports a valid session.
			// initOpenidAndToken records the openId that mHandler's message 1 later sends.
			getQQUserInfo();
			initOpenidAndToken(values);
		}
	};
	
	private void getQQUserInfo() {
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					// Message 0 hands the raw profile to mHandler, which takes the nickname. A
					// background thread then reads figureurl_qq_2 into photo and sends message 1
					// to start the server login, but only if the profile has "figureurl".
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
					new Thread() {
						@Override
						public void run() {
							JSONObject json = (JSONObject) response;
							if (json.has("figureurl")) {
								try {
									photo = json.getString("figureurl_qq_2");
								} catch (JSONException e) {
								}
								
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						}

					}.start();
				}

				@Override
				public void onCancel() {

				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	/**
	 * Message 0 stores the QQ nickname in name; message 1 starts the third-party login with the
	 * openId captured by initOpenidAndToken.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				JSONObject response = (JSONObject) msg.obj;
				if (response.has("nickname")) {
					try {
						name = response.getString("nickname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if(msg.what == 1){
				doThirdLogin(openId, UserFromEnum.QQ.getCode());
			}
		}
	};
	
	private String openId;
	/**
	 * A missing access_token, expires_in or openid key throws and is swallowed. openId is assigned
	 * as soon as it is read, but the token is set on mTencent only when all three values are
	 * non-empty.
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
		
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Weibo user id taken from the access token; weiboHandler sends it as the openId.
	 */
	private long uid;
	/**
	 * 新浪微博变量
	 */
	// Sina
		public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
		
		// Sina
		public static final String REDIRECT_URL = "http://www.rental-app.example";
		/**
		 * Comma-separated Weibo permissions requested during authorization.
		 */
		public static final String SCOPE = "email,"
				+ "direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,"
				+ "statuses_to_me_read,follow_app_official_microblog,"
				+ "invitation_write";
		@ViewById
		LoginButton imageButtonSina;
		private SsoHandler mSsoHandler;
		@Click(R.id.imageButtonSina)
		void doSinaAuth() {
		    // A new WeiboAuth and SsoHandler are built on each click; mSsoHandler is kept in a
		    // field because onActivityResult must pass the SSO result back to it.
		    WeiboAuth mWeiboAuth = new WeiboAuth(this, APP_KEY, REDIRECT_URL, SCOPE);

		    mSsoHandler = new SsoHandler(this, mWeiboAuth);
		    
		    mSsoHandler.authorize(new AuthListener());
		}
		
		/**
	     * 该类是一个微博认证的监听器
	     */
	    private class AuthListener implements WeiboAuthListener {
	        
	        @Override
	        public void onComplete(Bundle values) {
	            // 从 Bundle 中解析 Token
	            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
	            // A null or expired token is ignored silently; only a valid one is saved and used
	            // to fetch the profile.
	            if (accessToken != null && accessToken.isSessionValid()) {
	                // 保存 Token
	                AccessTokenKeeper.writeAccessToken(getApplicationContext(), accessToken);
	                
	                UsersAPI mUsersAPI;
	      		  mUsersAPI = new UsersAPI(accessToken);
	      		  
	      		  // 获取用户自己的信息
	      		  uid = Long.parseLong(accessToken.getUid());
	      		  
	      		  mUsersAPI.show(uid, mListener);
	            }
	        }

	        @Override
	        public void onWeiboException(WeiboException e) {
	            Toast.makeText(LoginActivity.this, 
	            		e.getMessage(), Toast.LENGTH_SHORT).show();
	        }

	        @Override
	        public void onCancel() {
	            Toast.makeText(LoginActivity.this, 
	                "认证取消", Toast.LENGTH_SHORT).show();
	        }
	    }
		
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	 
	        // SSO 授权回调
	        if (mSsoHandler != null) {
	        	// Passing the result on lets the SSO flow finish and call AuthListener.
	        	mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	        }
	    }
	    
	    /**
	     * Any message starts the Weibo third-party login, using uid as the openId.
	     */
	    Handler weiboHandler = new Handler(){
			public void handleMessage(Message msg) {
				doThirdLogin(String.valueOf(uid), UserFromEnum.Sina.getCode());
			}
	    };
		private RequestListener mListener = new RequestListener() {
	        
	        @Override
	        public void onComplete(String response) {
	          // An empty response is ignored. photo and name are set before the message is sent so
	          // that doThirdLogin includes them.
	          if (!TextUtils.isEmpty(response)) {
	        	  WeiboUser user = WeiboUser.parse(response);
	        	  photo = user.profile_image_url;
	        	  name = user.screen_name;
	        	  
	        	  weiboHandler.sendEmptyMessage(0);
	          }
	        }
	        
	        @Override
	        public void onWeiboException(WeiboException e) {
	          
	        }
	      };
	      
	      /**
	       * Sends whatever name and photo the last QQ or Weibo profile callback stored.
	       */
	      private void doThirdLogin(String openId, int userFrom){
	    	 progressDialog = new ProgressDialog(this);
	    	 progressDialog.show();
	    	 
	    	 SuffixHttpHelper httpRequest = new SuffixHttpHelper(this, "dothirdlogin.htm", myHttpLisenter);
	    	 httpRequest.setTag(tagThirdLogin);
	    	 httpRequest.addParam("openId", openId);
	    	 httpRequest.addParam("userFrom", userFrom);
	    	 httpRequest.addParam("name", name);
	    	 httpRequest.addParam("photo", photo);
	    	 httpRequest.start();
	      }
	      
	      
	      @Click
	      protected void goToGetpwd1() {
	    	  Intent intent = new Intent();
	    	  intent.setClass(this, GetPwd1Activity_.class);
	    	  startActivity(intent);
	      }
	      
	      @Click
	      protected void goToActive51user1() {
	    	  Intent intent = new Intent();
	    	  intent.setClass(this, Active51User1Activity_.class);
	    	  startActivity(intent);
	      }
	      
	      @Click
	      protected void goToActiveAlipay1() {
	    	  Intent intent = new Intent();
	    	  intent.setClass(this, ActiveAlipay1Activity_.class);
	    	  startActivity(intent);
	      }
}
