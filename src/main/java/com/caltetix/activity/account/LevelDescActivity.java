/*
 * Shows a fixed level-description layout and sets its header title in onCreate; the class has no
 * other behaviour.
 */
package com.caltetix.activity.account;

import android.os.Bundle;

import com.caltetix.activity.BaseActivity;
import com.caltetix.wap.android.R;

import org.androidannotations.annotations.EActivity;

@EActivity
public class LevelDescActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_desc);
		setHeaderTitle("等级说明");
	}
}
