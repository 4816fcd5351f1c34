/*
 * Subclasses call findHeadView after setContentView with a layout that includes the header views,
 * and only then use the header setters, which all work on the fields findHeadView assigns.
 * onResume sends each subclass screen that calls super.onResume to the unlock screen while
 * GestureLockUtil reports the app as locked. The start helpers wrap a class and optional extras
 * into an Intent. initPhotoWidthAndHeight fills imgWidth and imgHeight for grid cells.
 */
package com.caltetix.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltetix.mars.GestureLockUtil;
import com.caltetix.mars.R;
import com.caltetix.marsbase.utils.NetWorkUtil;
import com.caltetix.marsbase.utils.PhoneUtil;
import com.caltetix.marsbase.widgets.ProgressDialog;

/**
 * Base of the new screens: the shared header (layout head_view), toasts, starting screens, and
 * the gesture lock's unlock screen when the app comes back locked.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected View leftView;
    protected View centerView;
    private ImageView leftImageView;
    private View rightView;
    private ImageView rightImageView;
    private TextView rightTextView;

    /**
     * Grid cell size in pixels, zero until initPhotoWidthAndHeight runs.
     */
    protected int imgWidth;
    protected int imgHeight;

    /**
     * Subclasses call this themselves, usually from onCreate; the base class never calls it.
     */
    protected abstract void initHeadView();

    /**
     * Runs when the header's left view is tapped, unless the screen set its own listener on that
     * view before findHeadView ran.
     */
    protected abstract void doBackwardAction();

    @Override
    protected void onResume() {
        super.onResume();
        // The instanceof check keeps the unlock screen from starting another copy of itself on
        // each resume.
        if (GestureLockUtil.isLock() && !(this instanceof ScreenUnlockActivity)) {
            startActivity(ScreenUnlockActivity_.class, null);
        }
    }

    /**
     * Finds the header's views; its left view goes back unless the screen binds it itself.
     */
    protected void findHeadView() {
        leftView = findViewById(R.id.leftView);
        leftImageView = (ImageView) findViewById(R.id.leftImageView);
        centerView = findViewById(R.id.centerView);
        rightView = findViewById(R.id.rightView);
        rightImageView = (ImageView) findViewById(R.id.rightImageView);
        rightTextView = (TextView) findViewById(R.id.rightTextView);
        // Checking for an existing listener first keeps a click handler the screen set earlier
        // from being replaced.
        if (!leftView.hasOnClickListeners()) {
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doBackwardAction();
                }
            });
        }
    }

    /**
     * centerView must be a TextView in the header layout, or this cast fails.
     */
    protected void setCenterTitle(String title) {
        ((TextView) centerView).setText(title);
    }

    protected void setLeftImageResource(int resId) {
        leftImageView.setImageResource(resId);
        labelIcon(R.id.leftImageLabel, resId);
    }

    protected void setRightImageResource(int resId) {
        rightImageView.setImageResource(resId);
        rightImageView.setVisibility(View.VISIBLE);
        labelIcon(R.id.rightImageLabel, resId);
    }

    /**
     * Shows over a header icon its word: the string named as the icon.
     */
    private void labelIcon(int labelId, int iconId) {
        TextView label = (TextView) findViewById(labelId);
        // Reads the icon's resource entry name and looks up a string resource with that same name,
        // so an icon named ic_back takes the text of R.string.ic_back; every icon passed here
        // therefore needs a string of the same name.
        label.setText(getResources().getIdentifier(getResources().getResourceEntryName(iconId), "string", getPackageName()));
        label.setVisibility(View.VISIBLE);
    }

    protected void setRightText(String text) {
        rightTextView.setText(text);
        rightTextView.setVisibility(View.VISIBLE);
    }

    protected void setRightTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    protected void hideRightView() {
        // Hides only the image and its label; rightTextView keeps whatever visibility setRightText
        // gave it.
        rightImageView.setVisibility(View.GONE);
        findViewById(R.id.rightImageLabel).setVisibility(View.GONE);
    }

    protected void setHeadLayoutBackground(int color) {
        findViewById(R.id.headLayout).setBackgroundColor(color);
    }

    protected ProgressDialog getProgressDialog(Context context) {
        // Returns a new dialog on each call, so a caller must keep the one it shows in order to
        // dismiss it.
        return new ProgressDialog(context);
    }

    protected void showBottomToast(String msg) {
        PhoneUtil.showBottomToast(this, msg);
    }

    protected void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Makes the home screen reload on its next resume.
     */
    public static void RefreshHomeData() {
        // The flag is static, so any screen can set it without holding a reference to the home
        // screen.
        MainActivity.isRefresh = true;
    }

    protected String getIPAddress(Context context) {
        return NetWorkUtil.getIpAddress(context);
    }

    /**
     * Sizes the photo grid's cells: four to a row across the screen.
     */
    protected void initPhotoWidthAndHeight() {
        // Subtracts 50 from the screen width and splits the rest four ways with integer division;
        // a 1080-pixel screen gives (1080 - 50) / 4 = 257, and the height copies it so the cells
        // are square.
        imgWidth = (PhoneUtil.getScreenWidth(this) - 50) / 4;
        imgHeight = imgWidth;
    }
}
