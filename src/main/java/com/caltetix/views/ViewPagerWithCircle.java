/*
 * Relative layout wrapping a ViewPager of fragments plus a row of dot indicators that marks the
 * current page. The constructor inflates and attaches the layout, and init must then be called
 * with the fragments and a FragmentManager. init builds one dot per fragment, installs an adapter
 * that serves the array's fragments by position, and registers a listener that moves the
 * highlighted dot when a page is selected. The dots, adapter and listener all read the same
 * tabContents array, so its length sets both the page count and the dot count.
 */
package com.caltetix.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.caltetix.fragments.BaseFragment;
import com.caltetix.mars.R;

public class ViewPagerWithCircle extends RelativeLayout {
    /**
     * Public and filled by init with one dot per page; dot i stands for page i.
     */
    public ImageView[] dots;
    private View rootView;
    private Context context;
    private LinearLayout linearLayoutGroups;
    private ViewPager viewPager;
    private BaseFragment[] tabContents;

    public ViewPagerWithCircle(Context context) {
        this(context, null);
    }

    public ViewPagerWithCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated without a parent and then added as the only child, so addView supplies default
        // layout params instead of the XML root's own.
        rootView = LayoutInflater.from(context).
                inflate(R.layout.view_viewpager_with_circle, null);
        linearLayoutGroups = (LinearLayout) rootView.findViewById(R.id.linearLayoutGroups);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        addView(rootView);
    }

    /**
     * Must run before the pager is used; each call appends another set of dots to the same row
     * without removing earlier ones.
     */
    public void init(BaseFragment[] tabContents, FragmentManager fragmentManager) {
        this.tabContents = tabContents;
        initDots();
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(fragmentManager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void initDots() {
        int size = tabContents.length;
        dots = new ImageView[size];
        ImageView imageView;
        for (int i = 0; i < size; i++) {
            imageView = new ImageView(context);
            // Size and margin are raw pixel values, so each dot is 14 by 14 px with a 10 px gap on
            // its right.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(14, 14);
            layoutParams.setMargins(0, 0, 10, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The first dot starts highlighted because the pager opens on page 0.
            if (i == 0)
                imageView.setImageResource(R.mipmap.icon_dot_d);
            else
                imageView.setImageResource(R.mipmap.icon_dot);
            dots[i] = imageView;
            linearLayoutGroups.addView(dots[i]);
        }
    }

    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the caller's own fragment instance for that position; the adapter asks for
            // it when the FragmentManager does not already hold that page's fragment.
            return tabContents[position];
        }

        @Override
        public int getCount() {
            return tabContents.length;
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Resets every dot, then highlights the selected one; with three pages and position 2,
         * dots 0 and 1 show icon_dot and dot 2 shows icon_dot_d.
         */
        public void onPageSelected(int position) {
            for (int i = 0; i < dots.length; i++) {
                dots[i].setImageResource(R.mipmap.icon_dot);
                if (position == i) {
                    dots[i].setImageResource(R.mipmap.icon_dot_d);
                }
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }
}
