/*
 * A list row made in code: a FrameLayout as wide as the screen holds the row content, followed by
 * an inflated menu. Because the layout is horizontal, the menu starts off-screen. Sliding scrolls
 * this view, with scrollX from 0 (closed) up to the menu width (open). Touch handling moves
 * scrollX with the finger, then snaps open or closed on release with a Scroller animation that
 * computeScroll drives. Start, open and closed states are reported to OnSlideListener, and close,
 * shrink and reset let the owner fold a row back, animated or at once.
 */
package com.caltetix.marsbase.widgets.slideView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A list row that slides left to show a menu beside its content. The content fills the screen's
 * width; the menu is inflated from menuLayout to its right.
 */
public class SlideView extends LinearLayout {
    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    private final FrameLayout contentView;
    private final View menuView;
    private final Scroller scroller;
    private OnSlideListener onSlideListener;
    private int lastX;
    private int downX;
    /**
     * Set once a drag passes 10 pixels, so the owner can tell through ismIsMoveClick that the
     * gesture was a slide and not a tap; cleared on each touch down.
     */
    private boolean mIsMoveClick;

    public SlideView(Context context, int menuLayout, int contentId) {
        super(context);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
        contentView = new FrameLayout(context);
        contentView.setId(contentId);
        // Content width is the full screen width, so the menu lies past the right edge until the
        // view is scrolled.
        addView(contentView, new LayoutParams(context.getResources().getDisplayMetrics().widthPixels, LayoutParams.WRAP_CONTENT));
        menuView = LayoutInflater.from(context).inflate(menuLayout, this, false);
        addView(menuView);
    }

    public void setContentView(View view) {
        contentView.addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    public boolean ismIsMoveClick() {
        return mIsMoveClick;
    }

    /**
     * Slides the menu away; true when it was already hidden.
     */
    public boolean close() {
        // scrollX 0 means the menu is closed.
        if (getScrollX() == 0) {
            return true;
        }
        shrink();
        return false;
    }

    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    public void reset() {
        // Stops any running animation before jumping to 0, so computeScroll does not move the view
        // again.
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Down is never intercepted, so children still get taps; a move of more than 10 pixels
            // sideways is taken from them.
            downX = lastX = (int) event.getX();
            mIsMoveClick = false;
            return false;
        }
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                mIsMoveClick = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left by d raises scrollX by d, clamped to 0..menu width: with
                // a 120 px menu, scrollX 100 and a 40 px move left give 120, not 140.
                int scrollX = Math.max(0, Math.min(menuView.getWidth(), getScrollX() + lastX - x));
                if (Math.abs(x - downX) > 10) {
                    mIsMoveClick = true;
                    // Keeps the parent from taking over the gesture for its own scrolling.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (onSlideListener != null) {
                        // Fired on every move event past the threshold, not only once.
                        onSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
                    }
                }
                scrollTo(scrollX, 0);
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps open when more than half the menu shows: with a 120 px menu, scrollX 61
                // opens and 60 closes.
                boolean open = getScrollX() > menuView.getWidth() / 2;
                smoothScrollTo(open ? menuView.getWidth() : 0);
                if (onSlideListener != null) {
                    onSlideListener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                }
                return true;
        }
        // Other actions get LinearLayout's own handling.
        return super.onTouchEvent(event);
    }

    private void smoothScrollTo(int destX) {
        // Animates from the current scrollX to destX over 200 ms; invalidate leads to
        // computeScroll.
        scroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's position and asks for another frame until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
