/*
 * Shows a bottom-aligned dialog as soon as it is constructed, with two labelled option rows and a
 * cancel row, and passes taps to a caller's listener. Tapping either option cancels the dialog and
 * then calls onView1Click or onView2Click; the cancel row only closes it. The row and text views
 * are kept in fields so hideOneOption and setTextViewColor can adjust the dialog after it is
 * already visible.
 */
package com.caltetix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.listener.OptionMenuOnClickListener;
import com.caltetix.wap.android.R;

public class OptionMenuView {

	private Context context;
	private RelativeLayout layoutOption1;
	private RelativeLayout layoutOption2;
	private LinearLayout layoutLine;
	private TextView textView1;
	private TextView textView2;
	
	public OptionMenuView(Context context, String str1,String str2,
			final OptionMenuOnClickListener listeners) {

		this.context = context;

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// Showing first lets the layout set below replace the content AlertDialog installs on
		// creation; every findViewById below depends on that layout being in place.
		dialog.show();

		Window window = dialog.getWindow();

		window.setContentView(R.layout.menu_option);
		window.setGravity(Gravity.BOTTOM);

		textView1 = (TextView) window.findViewById(R.id.textViewCamera);
		textView2 = (TextView) window.findViewById(R.id.textViewAlbum);
		textView1.setText(str1);
		textView2.setText(str2);
		
		layoutOption1 = (RelativeLayout) window.findViewById(R.id.relativeLayoutCamera);
		layoutOption2 = (RelativeLayout) window.findViewById(R.id.relativeLayoutAlbum);
		layoutLine = (LinearLayout) window.findViewById(R.id.linearLayoutLine);

		{
			// Each block scopes its own view variable; the cancel row only closes the dialog and
			// never calls the listener.
			View view = window.findViewById(R.id.relativeLayoutCancle);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.cancel();
				}

			});
		}

		{
			View view = window.findViewById(R.id.relativeLayoutCamera);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Cancelling first means the listener always runs with the menu already
					// closed.
					dialog.cancel();
					listeners.onView1Click();
				}

			});
		}

		{
			View view = window.findViewById(R.id.relativeLayoutAlbum);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.cancel();
					listeners.onView2Click();
				}

			});
		}
	}
	
	/**
	 * Collapses the menu to the second option by hiding the first row and its divider, and gives
	 * the remaining row the option-menu selector background.
	 */
	public void hideOneOption(){
		layoutOption2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_option_menu));
		layoutOption1.setVisibility(View.GONE);
		layoutLine.setVisibility(View.GONE);
	}
	
	public void setTextViewColor(int colorTextView1,int colorTextView2){
		textView1.setTextColor(colorTextView1);
		textView2.setTextColor(colorTextView2);
	}
}
