package com.caltetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The Sina Weibo login button of the login screen; the screen sizes it and handles its click.
 */
public class LoginButton extends Button {

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
