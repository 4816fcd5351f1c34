/*
 * Adds pull-to-refresh and load-more to a ListView. onTouchEvent runs a small state machine that
 * sizes the header to the pull distance and, on a release past headerHeight, calls onRefresh; a
 * footer tap calls onLoadMore through loadMore. The caller must end each request with
 * onRefreshComplete or onLoadMoreComplete, which clear the state that otherwise blocks the next
 * pull or load. A pull can't start while a page is loading, and a load can't start during a
 * refresh.
 */
package com.caltetix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header and a tap-to-load-more footer, both plain TextViews built
 * here. The header takes list position 0, so adapter rows start at position 1.
 */
public class DragAndLoadMoreListView extends ListView {
    // Releasing a pull longer than the header height refreshes
    private static final int HEADER_HEIGHT_DP = 50;
    private static final int TEXT_PADDING_DP = 15;

    /**
     * Pull cycle: DONE at rest, PULL while dragged less than headerHeight, RELEASE at or past it,
     * REFRESHING from release until onRefreshComplete (or straight back to DONE when no listener
     * is set).
     */
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    public interface OnRefreshLoadingMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshLoadingMoreListener refreshListener;
    private TextView headerView;
    private TextView footerView;
    private int headerHeight;
    /**
     * Read by the header's onMeasure; change it only through setHeaderVisibleHeight so a layout
     * pass follows.
     */
    private int headerVisibleHeight = 0;
    private int state = STATE_DONE;
    private boolean isLoadingMore = false;
    private boolean isAllLoaded = false;
    private boolean isShowSlideView = false;

    private int touchSlop;
    /**
     * True while the current gesture may become a pull; startY is where the pull distance is
     * measured from.
     */
    private boolean isTracking = false;
    private float startY;
    /**
     * Down point of the gesture, kept to tell horizontal from vertical moves when rows are
     * SlideViews.
     */
    private float interceptDownX;
    private float interceptDownY;

    public DragAndLoadMoreListView(Context context) {
        this(context, null);
    }

    public DragAndLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // E.g. 50 dp at density 2.0 gives 100 px, the pull needed to reach RELEASE.
        headerHeight = (int) (HEADER_HEIGHT_DP * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The header is as tall as the pull, 0 when idle
        headerView = new TextView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Width comes from the normal measure; height is forced to the pull distance, so 0
                // hides the header while it stays in the list.
                setMeasuredDimension(getMeasuredWidth(), headerVisibleHeight);
            }
        };
        // The text sits at the bottom edge, the part revealed first as the header grows.
        headerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        headerView.setPadding(0, 0, 0, (int) (TEXT_PADDING_DP * density));
        headerView.setText("下拉刷新");
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int footerPadding = (int) (TEXT_PADDING_DP * density);
        footerView.setPadding(0, footerPadding, 0, footerPadding);
        footerView.setText("加载更多");
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        addFooterView(footerView, null, false);
    }

    public void setOnRefreshListener(OnRefreshLoadingMoreListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * For lists without paging.
     */
    public void removeFooterView() {
        removeFooterView(footerView);
    }

    /**
     * Rows are SlideViews: a mostly horizontal drag is left to the row.
     */
    public void setIsShowSlideView(boolean isShowSlideView) {
        this.isShowSlideView = isShowSlideView;
    }

    /**
     * Hides the header. A refresh starts from the first page, so the footer can load more again.
     */
    public void onRefreshComplete() {
        resetHeader();
        isAllLoaded = false;
        // While a page is loading, the footer text is left for onLoadMoreComplete to set.
        if (!isLoadingMore) {
            footerView.setText("加载更多");
        }
    }

    /**
     * isAllLoaded is true when the page came back empty; the footer then stops loading.
     */
    public void onLoadMoreComplete(boolean isAllLoaded) {
        isLoadingMore = false;
        this.isAllLoaded = isAllLoaded;
        footerView.setText(isAllLoaded ? "已加载全部" : "加载更多");
    }

    private void loadMore() {
        // Repeated taps while a page loads are ignored, so only one onLoadMore is sent per page.
        if (refreshListener == null || isLoadingMore || isAllLoaded || state == STATE_REFRESHING) {
            return;
        }
        isLoadingMore = true;
        footerView.setText("正在加载...");
        refreshListener.onLoadMore();
    }

    private void refresh() {
        // With no listener, a released pull just collapses the header.
        if (refreshListener == null) {
            resetHeader();
            return;
        }
        state = STATE_REFRESHING;
        // Holds the header open at full height while the caller refreshes.
        setHeaderVisibleHeight(headerHeight);
        headerView.setText("正在刷新...");
        refreshListener.onRefresh();
    }

    private void resetHeader() {
        state = STATE_DONE;
        setHeaderVisibleHeight(0);
        headerView.setText("下拉刷新");
    }

    private void setHeaderVisibleHeight(int height) {
        headerVisibleHeight = height;
        // onMeasure reads the field, so a new layout pass is needed for the new height to show.
        headerView.requestLayout();
    }

    // Pulling starts only with the list at its top
    private boolean canPull() {
        // No pull while refreshing or already pulling, while loading more, or when the first shown
        // row is not the header.
        if (state != STATE_DONE || isLoadingMore || getFirstVisiblePosition() != 0) {
            return false;
        }
        // The first child must not be scrolled above the top padding; an empty list can always
        // pull.
        return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a mostly horizontal move is given up: returning false leaves that gesture with the
        // row, and other moves follow the ListView's own interception.
        if (isShowSlideView) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                interceptDownX = ev.getX();
                interceptDownY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                    && Math.abs(ev.getX() - interceptDownX) > Math.abs(ev.getY() - interceptDownY)) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Decided at down time; a list scrolled away from the top starts untracked.
                isTracking = canPull();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Also starts when a scroll reaches the top mid-gesture
                if (!isTracking && canPull()) {
                    isTracking = true;
                    startY = ev.getY();
                }
                if (!isTracking) {
                    break;
                }
                // Negative when the finger has moved back above where tracking began.
                float dy = ev.getY() - startY;
                // With a touchSlop of 16 px, a move 20 px below startY switches to PULL.
                if (state == STATE_DONE && dy > touchSlop) {
                    state = STATE_PULL;
                    // The list stops its own tap and scroll handling while pulling
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (state == STATE_PULL || state == STATE_RELEASE) {
                    // Negative pulls clamp to 0, so moving back above startY hides the header
                    // without leaving PULL.
                    setHeaderVisibleHeight(Math.max(0, (int) dy));
                    // With headerHeight 100 px, dy 80 stays PULL and dy 120 becomes RELEASE; going
                    // back under 100 returns to PULL.
                    state = dy >= headerHeight ? STATE_RELEASE : STATE_PULL;
                    headerView.setText(state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTracking = false;
                if (state == STATE_PULL || state == STATE_RELEASE) {
                    // A cancel never refreshes, even past the threshold; it only collapses the
                    // header.
                    if (state == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        refresh();
                    } else {
                        resetHeader();
                    }
                    // Consumed without reaching super, which already got the cancel when the pull
                    // began.
                    return true;
                }
                break;
            default:
                break;
        }
        // Events outside a pull get the list's normal scrolling and clicks.
        return super.onTouchEvent(ev);
    }
}
