/*
 * Order list screen with three tabs (all, in progress, completed) shown in a ViewPager that is
 * linked to a PagerSlidingTabStrip. onCreate registers with AppManager and then builds the layout,
 * the title bar, the tab styling and the pager, in that order. The pager adapter reads both the
 * tabContents fragments and the titles array by position, so the two arrays must keep the same
 * length and order. Leaving the screen cancels requests tagged TAG and finishes through
 * AppManager.
 */
package com.caltetix.activitys.order;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.caltetix.activitys.BaseActivity;
import com.caltetix.fragments.AllOrderFragment;
import com.caltetix.fragments.BaseFragment;
import com.caltetix.fragments.CompleteOrderFragment;
import com.caltetix.fragments.ProcessingOrderFragment;
import com.caltetix.mars.AppManager;
import com.caltetix.mars.R;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.marsbase.utils.DipUtil;
import com.caltetix.views.PagerSlidingTabStrip;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MyOrderActivity extends BaseActivity {

    private static final String TAG = "MyOrderActivity";
    public static final int INIT_INDEX = 0;
    public static final int INIT_SIZE = 10;
    @ViewById(R.id.vPager)
    ViewPager viewPager;
    @ViewById(R.id.frag_tabs)
    PagerSlidingTabStrip mTabStrip;
    private String[] titles;
    /**
     * Filled from each class's getInstance() when the activity object is constructed, before
     * onCreate runs. Index 0 is AllOrderFragment, 1 is ProcessingOrderFragment and 2 is
     * CompleteOrderFragment, matching titles 0 to 2.
     */
    private BaseFragment[] tabContents = new BaseFragment[]{AllOrderFragment.getInstance(), ProcessingOrderFragment.getInstance(),
            CompleteOrderFragment.getInstance()};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    void initView() {
        setContentView(R.layout.activity_my_order);
        initHeadView();
        // initTabStrip must run before initViewPager because it fills titles, which the adapter's
        // getPageTitle reads once the strip is bound to the pager.
        initTabStrip();
        initViewPager();
    }

    private void initTabStrip() {
        titles = new String[]{"全部", "进行中", "交易完成"};
        mTabStrip.setTextColorResource(R.color.text_gray);
        mTabStrip.setUnderlineColor(Color.TRANSPARENT);
        mTabStrip.setDividerColorResource(R.color.transparent);
        mTabStrip.setIndicatorColorResource(R.color.orange);
        // The 2.0 dp indicator height is converted to pixels through DipUtil.dpToPx, using the
        // application context.
        mTabStrip.setIndicatorHeight(DipUtil.dpToPx(getApplicationContext(), 2.0F));
        mTabStrip.setTextColorSelectResource(R.color.orange);
    }

    private void initViewPager() {
        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        mTabStrip.setViewPager(viewPager);
    }

    @Override
    protected void initHeadView() {
        findHeadView();
        setCenterTitle(getString(R.string.mine_order));
        setLeftImageResource(R.mipmap.icon_back_white);
        hideRightView();
    }

    @Click(R.id.iv_title_bar_back)
    void onClickBack() {
        doBackwardAction();
    }

    @Override
    protected void doBackwardAction() {
        // Requests queued under this activity's TAG are cancelled before the screen is finished.
        ZFBApplication.getInstance().cancelPendingRequest(TAG);
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes through doBackwardAction, and the event is then still handed
            // to super.onKeyDown.
            doBackwardAction();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter backed by the preset tabContents array. getItem returns the existing fragment at
     * that index rather than creating a new one, and getCount is 3, so the pager only asks for
     * positions 0 to 2.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabContents.length;
        }

        @Override
        public Fragment getItem(int position) {
            return tabContents[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes titles directly, so it depends on initTabStrip having run; before that
            // titles is null.
            return titles[position];
        }
    }
}
