/*
 * Demo activity that binds eight buttons to calls on class a, each button choosing a different
 * call by its view id. It also makes calls on a when it is created, paused and resumed. onCreate
 * must set the layout and the context field before initViews and startAnalysis run, because
 * initViews needs the layout and startAnalysis needs the context. Each pause and resume also shows
 * a long toast.
 */
package com.dallanex.analysis.demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dallanex.creditcard.android.a;
import com.caltetix.wap.android.R;

public class TestActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds this activity and is assigned in onCreate; every call to a passes it, so it must be
	 * set before startAnalysis runs.
	 */
	private Context context;

	Button verticalButton;
	Button alignBoundsButton;
	Button alignMarginsButton;
	Button bottomButton;
	Button topButton;
	Button leftButton;
	Button rightButton;
	Button centerVerticalButton;

	/**
	 * findViewById returns these buttons only after setContentView has run in onCreate. Called
	 * earlier, the lookups would return null and setOnClickListener would throw.
	 */
	private void initViews() {
		verticalButton = (Button) findViewById(R.id.vertical);
		alignBoundsButton = (Button) findViewById(R.id.alignBounds);
		alignMarginsButton = (Button) findViewById(R.id.alignMargins);
		bottomButton = (Button) findViewById(R.id.bottom);
		topButton = (Button) findViewById(R.id.top);
		leftButton = (Button) findViewById(R.id.left);
		rightButton = (Button) findViewById(R.id.right);
		centerVerticalButton = (Button) findViewById(R.id.center_vertical);

		verticalButton.setOnClickListener(this);
		alignBoundsButton.setOnClickListener(this);
		alignMarginsButton.setOnClickListener(this);
		bottomButton.setOnClickListener(this);
		topButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		centerVerticalButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		context = this;
		startAnalysis();
		initViews();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.vertical) {
			a.a(context, TestActivity.class);
		} else if (v.getId() == R.id.alignBounds) {
			a.b(context, TestActivity.class);
		} else if (v.getId() == R.id.alignMargins) {
			a.a(context, TestActivity.class, "eventId");
		} else if (v.getId() == R.id.bottom) {
			a.a(context, TestActivity.class, "eventId", "lable");
		} else if (v.getId() == R.id.top) {
			a.a(context, "错误信息");
		} else if (v.getId() == R.id.left) {
			a.b(context, "错误信息", TestActivity.class.getSimpleName());
		} else if (v.getId() == R.id.right) {
			a.a(context);
		} else if (v.getId() == R.id.center_vertical) {
			a.d(context);
		}
	}

	private void startAnalysis() {
		a.a(context, "100000_1_1", "TerminalId").a();
	}

	/**
	 * Calls super first, as Activity requires, before the calls on a and the toast.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		a.c(context);
		a.d(context);
		Toast.makeText(context, "Acivity退出", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		a.b(context);
		a.d(context);
		Toast.makeText(context, "Acivity进入", Toast.LENGTH_LONG).show();
	}

}
