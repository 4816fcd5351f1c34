/*
 * Customer-service screen: a list of common problems with a contact header above it. onCreate
 * stores the activity as context, sets the layout, and then builds the adapter and header. The
 * header button opens a confirm dialog. Confirming copies the service account to the clipboard and
 * then launches the launcher activity of the com.tencent.mm package. If that launch throws, the
 * user gets a toast instead.
 */
package com.caltetix.activitys.mine.setting;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.adapters.CommonProblemAdapter;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBLog;
import com.caltetix.marsbase.utils.PhoneUtil;
import com.caltetix.views.dialog.MiddleDialog;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 在线客服
 */
@EActivity
public class OnLineServiceActivity extends BaseActivity {
	
	private static final String TAG = "OnLineServiceActivity";
	@ViewById
    ListView listView;
	
	private CommonProblemAdapter adapter;
	/**
	 * Holds this activity so that the adapter, the header click handler and the dialog listener
	 * can share one context.
	 */
	private Context context;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZFBLog.e(TAG, "onCreate");
        AppManager.getAppManager().addActivity(this);
        context = this;
        initView();
        // This must come after initView, because listView is only injected once the layout is set.
        createAdapter();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
    private void initView(){
    	setContentView(R.layout.activity_oneline_service);
    	initHeadView();
    }
    
    private void createAdapter(){
    	adapter = new CommonProblemAdapter(context, listView);
    	View headerView = createHeaderView();
    	// The header is added before setAdapter, which older ListView versions require, and it
    	// takes position 0 ahead of the adapter rows.
    	listView.addHeaderView(headerView);
    	listView.setAdapter(adapter);
    	
    }
    
    private View createHeaderView(){
    	// With a null parent, the attachToRoot flag has no effect, so the inflated header is
    	// returned unattached.
    	View headerView = LayoutInflater.from(this).inflate(R.layout.view_online_service_header, null, true);
    	Button button = (Button) headerView.findViewById(R.id.contactServiceButton);
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming runs confirmButtonListener, which copies the account and then opens
				// the app.
				MiddleDialog.createTwoBtnDialog(context, "在线微信客服：service_account,已复制到粘贴板,是否打开微信?", "打开微信", confirmButtonListener);
			}
		});
    	return headerView;
    }
    
    private void openWechat(){
    	Intent intent = new Intent();
    	ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
    	intent.setAction(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_LAUNCHER);
    	// FLAG_ACTIVITY_NEW_TASK starts the other app in its own task.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setComponent(cmp);
    	try {
			// If the package is not installed, startActivityForResult throws
			// ActivityNotFoundException, which this catch turns into the install toast.
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			showBottomToast("请先安装微信");
		} 
    }
    
    @Override
	protected void initHeadView() {
		findHeadView();
		setCenterTitle(getString(R.string.custom_service));
	}
    
    @Click(R.id.leftView)
 	void goBackOnClick() {
 		this.doBackwardAction();
 	}

 	@Override
 	protected void doBackwardAction() {
 		AppManager.getAppManager().finishActivity(this);
 	}

 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		if (keyCode == KeyEvent.KEYCODE_BACK) {
 			// The back key finishes the activity through AppManager before super handles the
 			// event.
 			this.doBackwardAction();
 		}
 		return super.onKeyDown(keyCode, event);
 	}
    
    private MiddleDialog.OnConfirmButtonListener confirmButtonListener = new MiddleDialog.OnConfirmButtonListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB) 
		@Override
		public void onConfirm() {
        	// The copy happens before the launch attempt, so the account stays on the clipboard
        	// even if launching fails.
        	PhoneUtil.copyToClipboard(context, "service_account");
			openWechat();
		}
			
	};
}
