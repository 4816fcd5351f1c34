/*
 * Adds a centered text header of height 0 as child 0, so the content from the layout file is child
 * 1. A pull starts when a move goes down by more than the touch slop while the content is at its
 * top and no refresh is running. The header then grows with half the finger's travel, up to 60 dp.
 * Letting go at full height sets refreshing, keeps the header open and calls the listener;
 * otherwise the header closes. finishRefresh closes the header and allows the next pull.
 */
package com.caltetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull to refresh: a vertical layout around its content (the first child of the layout file).
 * Pulling the content down from its top opens a header above it; letting go once the header is
 * fully open calls the listener, and the header stays open until finishRefresh.
 */
public class NLPullRefreshView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(NLPullRefreshView view);
	}

	private TextView header;
	private int headerHeight;
	private int touchSlop;
	private float downY;
	private boolean pulling;
	private boolean refreshing;
	private RefreshListener refreshListener;

	public NLPullRefreshView(Context context) {
		this(context, null);
	}

	public NLPullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, for example 180 on a density-3 screen.
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText("下拉刷新");
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * Closes the header once the refresh is done.
	 */
	public void finishRefresh() {
		refreshing = false;
		header.setText("下拉刷新");
		setHeaderHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing
				&& event.getY() - downY > touchSlop && contentAtTop()) {
			pulling = true;
		}
		// Once pulling is set, later events go to onTouchEvent instead of the content.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return super.onTouchEvent(event);
		}
		// Half the finger's travel, clamped to 0..headerHeight: with a 180 px header, a 200 px
		// pull gives 100 and a 400 px pull gives the full 180.
		int height = Math.max(0, Math.min(headerHeight, (int) ((event.getY() - downY) / 2)));
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			header.setText(height >= headerHeight ? "松开刷新" : "下拉刷新");
			setHeaderHeight(height);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			// Without a listener the header closes even at full height.
			if (height >= headerHeight && refreshListener != null) {
				refreshing = true;
				header.setText("正在刷新...");
				setHeaderHeight(headerHeight);
				refreshListener.onRefresh(this);
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}

	private boolean contentAtTop() {
		// Child 1 is the content, since the header sits at 0.
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			// A list is at its top when it is empty, or when its first row is visible and not
			// scrolled above the top padding.
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		// Other content is at its top when it is not scrolled, and missing content also counts as
		// at top.
		return content == null || content.getScrollY() == 0;
	}

	private void setHeaderHeight(int height) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.height = height;
		header.setLayoutParams(params);
	}
}
