/*
 * Shows a modal spinner dialog, non-cancelable by default, whose window content is the
 * dialog_progress layout, with an optional caption. The constructor prepares an
 * AlertDialog.Builder; setCancelable and setShowOverlay change settings that show() reads when it
 * builds the dialog, so they must come first.
 */
package com.caltetix.marsbase.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltetix.wap.android.R;

public class ProgressDialog {
	private Context mContext;
	private AlertDialog.Builder builder;
	private boolean toShowText = false;
	private String showedText;
	private AlertDialog dialog;
	private boolean showOverlay = true;

	public ProgressDialog(Context context) {
		this(context, null);
	}

	public ProgressDialog(Context context, String text) {
		this.mContext = context;
		// Blank or whitespace-only text counts as no text, so the icon-only part of the layout is
		// used.
		if (text != null && !text.trim().equals("")) {
			this.toShowText = true;
			this.showedText = text;
		}
		this.builder = new AlertDialog.Builder(context);
		this.builder.setCancelable(false);
	}

	public void show() {
		dialog = this.builder.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_progress);
		window.setGravity(Gravity.CENTER);
		if(!showOverlay){
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		int imageViewId = R.id.image_view2;
		// With a caption, container1 and image_view1 are shown and container2 hidden; otherwise
		// image_view2 spins in the layout's default arrangement.
		if (toShowText) {
			imageViewId = R.id.image_view1;
			View container1 = window.findViewById(R.id.container1);
			container1.setVisibility(View.VISIBLE);
			View container2 = window.findViewById(R.id.container2);
			container2.setVisibility(View.GONE);
			TextView textView = (TextView) window.findViewById(R.id.text_view);
			textView.setText(this.showedText);
		}
		ImageView imageView = (ImageView) window.findViewById(imageViewId);
		Animation aniRotate = AnimationUtils.loadAnimation(this.mContext,
				R.anim.anim_progress_rotate);
		imageView.setAnimation(aniRotate);
	}

	/**
	 * Changes only the builder, so it affects dialogs built by a later show().
	 */
	public void setCancelable(boolean value) {
		this.builder.setCancelable(value);
	}
	
	public void setShowOverlay(boolean value){
		this.showOverlay = value;
	}
	
	public void cancel(){
		// Does nothing if show() was never called.
		if(dialog != null){
			dialog.cancel();
		}
	}
}
