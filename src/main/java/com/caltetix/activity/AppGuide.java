package com.caltetix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caltetix.activitys.MainActivity_;
import com.caltetix.wap.android.R;

/**
 * The guide shown on the first start; its button leads on to the home screen.
 */
public class AppGuide extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_guide);
		findViewById(R.id.buttonStart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AppGuide.this, MainActivity_.class));
				finish();
			}
		});
	}
}
