/*
 * Stand-in for InfoDialog of Trinea's android-common library (cn.trinea.android.common), which is
 * not served: a dialog showing a layout (e.g. "processing"), placed at a height of the screen.
 */
package cn.trinea.android.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class InfoDialog extends Dialog {

	public InfoDialog(Context context, int layoutResId, boolean cancelable) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResId);
		setCancelable(cancelable);
	}

	/**
	 * Puts the dialog's top at this fraction of the screen height, e.g. 0.2F for a fifth down.
	 */
	public void setPositionRelativeToTop(float ratio) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		params.y = (int) (getContext().getResources().getDisplayMetrics().heightPixels * ratio);
		window.setAttributes(params);
	}
}
