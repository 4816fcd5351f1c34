package com.caltetix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs over a ViewPager, one equal-width tab per page titled by the adapter's
 * getPageTitle. A tab click selects its page; the indicator under the tabs follows the pager while
 * it scrolls, and the selected tab's text uses the select colour.
 */
public class PagerSlidingTabStrip extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private ViewPager pager;
    /**
     * Page the indicator starts from and how far (0..1) it has moved towards the next one.
     */
    private int currentPosition;
    private float currentOffset;
    private int selectedPosition;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private int textColor = 0xFF666666;
    private int textColorSelect = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorColor = 0xFF666666;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless told otherwise.
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        underlineHeight = Math.max(1, (int) density);
        dividerPadding = (int) (12 * density);
    }

    public void setTextColorResource(int resId) {
        textColor = getResources().getColor(resId);
        updateTabColors();
    }

    public void setTextColorSelectResource(int resId) {
        textColorSelect = getResources().getColor(resId);
        updateTabColors();
    }

    /**
     * A colour value, not a resource id.
     */
    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        dividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    /**
     * Height in pixels.
     */
    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set before.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        currentPosition = pager.getCurrentItem();
        currentOffset = 0;
        selectedPosition = currentPosition;
        updateTabColors();
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        tab.setPadding(0, padding, 0, padding);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private void updateTabColors() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selectedPosition ? textColorSelect : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();

        // Thin line along the whole bottom.
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, paint);

        // Dividers between tabs.
        paint.setColor(dividerColor);
        for (int i = 0; i < count - 1; i++) {
            View tab = getChildAt(i);
            canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + Math.max(1, (int) density),
                    height - dividerPadding, paint);
        }

        // Indicator under the current tab, slid towards the next one by the scroll offset.
        View tab = getChildAt(Math.min(currentPosition, count - 1));
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentOffset > 0f && currentPosition < count - 1) {
            View next = getChildAt(currentPosition + 1);
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            // Without a scroll to follow (e.g. not laid out yet), jump straight to the page.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = position;
                currentOffset = 0;
            }
            updateTabColors();
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }
}
