/*
 * Draws an adapter's item views by hand, each offset from the middle by its distance from
 * position, a float measured in items. Touch moves position directly; on release, fling or snap
 * starts a Scroller, and scrollStep, posted about every frame on the main thread, copies its
 * offset into position until it stops and then snaps or finishes. startScrolling and
 * finishScrolling bracket each move: the first records the start item, setPosition reports each
 * new middle item, and the last fixes currentItem and reports onChanged. Row height is measured
 * from item 0 and cached until the adapter, its data or the size changes.
 */
package com.caltetix.views.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.caltetix.views.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. The middle row is the current item; a drag or fling settles on an item and
 * stops at both ends. While moving, listeners get onChanging(start item, middle item); once
 * settled, onChanged(start item, current item), even when it settles back on the start item.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	// Row height in dp when there is no item to measure
	private static final int DEFAULT_ITEM_HEIGHT = 40;
	/**
	 * Durations in ms for a snap and for an animated setCurrentItem; FRAME_DELAY is the ms between
	 * scroll steps.
	 */
	private static final int SNAP_DURATION = 200;
	private static final int SCROLL_DURATION = 400;
	private static final int FRAME_DELAY = 16;
	private static final int LINE_COLOR = 0xFFD0D0D0;

	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	// Middle line position in items; equals currentItem at rest
	private float position = 0;
	private int itemHeight = 0;

	// Item views are never attached: this is only their inflate parent, and they are drawn by hand
	private LinearLayout itemsParent;
	/**
	 * Views currently bound, keyed by item index; views scrolled out go to recycledViews and
	 * return as convertView.
	 */
	private SparseArray<View> itemViews = new SparseArray<View>();
	private List<View> recycledViews = new ArrayList<View>();

	/**
	 * Receives both onChanging and onChanged.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	// Scroll state
	private boolean isScrolling = false;
	/**
	 * Set while a fling runs, so when the Scroller stops, scrollStep snaps instead of finishing.
	 */
	private boolean isFlinging = false;
	private boolean isDragging = false;
	/**
	 * Whether the current scroll reports to listeners; fixed by startScrolling.
	 */
	private boolean notifyScroll = true;
	/**
	 * scrollStartItem is the item the scroll began on; changingItem is the last middle item
	 * reported, so each change is sent once.
	 */
	private int scrollStartItem;
	private int changingItem;
	private float downY;
	private float lastY;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	private Handler handler = new Handler(Looper.getMainLooper());
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	private Paint linePaint;

	/**
	 * Any data change rebuilds the rows and re-clamps the current item.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetItems();
		}

		@Override
		public void onInvalidated() {
			resetItems();
		}
	};

	private Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// The Scroller's Y is in pixels, so dividing by the row height gives position in
			// items.
			boolean more = scroller.computeScrollOffset();
			setPosition(scroller.getCurrY() / (float) getItemHeight());
			// Steps repeat until the Scroller finishes; a finished fling still needs a snap to
			// land exactly on an item, while a snap or animated move is done.
			if (more && !scroller.isFinished()) {
				handler.postDelayed(this, FRAME_DELAY);
			} else if (isFlinging) {
				isFlinging = false;
				snap();
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		float density = context.getResources().getDisplayMetrics().density;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1, density));
		// Fade the top and bottom rows so the middle one stands out
		setVerticalFadingEdgeEnabled(true);
	}

	/**
	 * Rows shown at once; an odd number keeps the current item in the middle.
	 */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * The current index is kept, clamped to the new item count; no listener is notified.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter may use another item layout, so nothing is recycled across adapters
		recycledViews.clear();
		resetItems();
	}

	/**
	 * Moves to index, clamped to the items. With notify, listeners hear about the move: onChanged
	 * right away, or as a scroll when animated.
	 */
	public void setCurrentItem(int index, boolean animated, boolean notify) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// With 10 items, index 12 becomes 9 and -3 becomes 0.
		index = Math.max(0, Math.min(count - 1, index));
		// A running animation is cut off first so its scrollStep won't move position afterwards.
		stopScroller();
		// Animates only when the target differs from the item nearest the middle; otherwise it
		// jumps.
		if (animated && index != Math.round(position)) {
			startScrolling(notify);
			int startY = Math.round(position * getItemHeight());
			int endY = index * getItemHeight();
			// From position 2.0 to index 5 with 100 px rows, this scrolls from 200 by 300.
			scroller.startScroll(0, startY, 0, endY - startY, SCROLL_DURATION);
			handler.postDelayed(scrollStep, FRAME_DELAY);
			return;
		}
		// A jump ends any scroll in progress; only the jump itself is reported.
		isScrolling = false;
		int oldItem = currentItem;
		currentItem = index;
		position = index;
		invalidate();
		if (notify && oldItem != index) {
			for (OnWheelChangedListener listener : copyListeners()) {
				listener.onChanged(this, oldItem, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	// Re-reads the adapter after a data or adapter change
	private void resetItems() {
		stopScroller();
		isScrolling = false;
		clearItemViews();
		itemHeight = 0;
		// Clamped to a valid index; with no items it becomes 0.
		currentItem = Math.max(0, Math.min(getItemsCount() - 1, currentItem));
		position = currentItem;
		requestLayout();
		invalidate();
	}

	private void clearItemViews() {
		for (int i = 0; i < itemViews.size(); i++) {
			// Kept for reuse as convertView.
			recycledViews.add(itemViews.valueAt(i));
		}
		itemViews.clear();
	}

	/**
	 * Height of one row, taken from the first item's view.
	 */
	private int getItemHeight() {
		if (itemHeight == 0) {
			// Item 0 is built without convertView just for measuring and is not kept.
			View view = getItemsCount() > 0 ? viewAdapter.getItem(0, null, itemsParent) : null;
			if (view != null) {
				measureItem(view, getContentWidth());
				itemHeight = view.getMeasuredHeight();
			}
			// Fallback when there is no item or it measured 0: 40 dp, e.g. 120 px at density 3.
			if (itemHeight <= 0) {
				itemHeight = (int) (DEFAULT_ITEM_HEIGHT * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	private int getContentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private void measureItem(View view, int width) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// An exact layout height wins, otherwise the item picks its own; a width of 0 (not laid
		// out yet) leaves the width free too.
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int widthSpec = width > 0
				? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int contentWidth = 0;
		if (getItemsCount() > 0) {
			View view = viewAdapter.getItem(0, null, itemsParent);
			if (view != null) {
				// Free width, to find the width the item wants.
				measureItem(view, 0);
				contentWidth = view.getMeasuredWidth();
			}
		}
		int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		// Tall enough for visibleItems rows, e.g. 5 rows of 100 px plus padding.
		int height = resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rows were measured for the old width
		clearItemViews();
		itemHeight = 0;
		// The fade covers everything outside the middle row: a 500 px view with 100 px rows fades
		// 200 px at each end.
		setFadingEdgeLength((h - getItemHeight()) / 2);
	}

	@Override
	protected float getTopFadingEdgeStrength() {
		// Full fade at both ends regardless of scroll.
		return 1f;
	}

	@Override
	protected float getBottomFadingEdgeStrength() {
		return 1f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getContentWidth();
		int left = getPaddingLeft();
		int rowHeight = getItemHeight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		int count = getItemsCount();
		if (count > 0 && width > 0) {
			// One extra row past each edge is drawn, since a partly scrolled wheel shows part of
			// it: 5 visible rows around item 7 draw items 4 to 10, clamped to the item range.
			int center = Math.round(position);
			int first = Math.max(0, center - visibleItems / 2 - 1);
			int last = Math.min(count - 1, center + visibleItems / 2 + 1);
			// Walks backwards so removeAt doesn't shift the entries still to check.
			for (int i = itemViews.size() - 1; i >= 0; i--) {
				int index = itemViews.keyAt(i);
				if (index < first || index > last) {
					recycledViews.add(itemViews.valueAt(i));
					itemViews.removeAt(i);
				}
			}
			for (int index = first; index <= last; index++) {
				View view = getItemView(index, width, rowHeight);
				if (view == null) {
					continue;
				}
				canvas.save();
				// Item index goes (index - position) rows from the middle, moved up half a row to
				// centre it there; at position 7.25, item 7 sits a quarter row above the centre.
				canvas.translate(left, centerY + (index - position) * rowHeight - rowHeight / 2f);
				view.draw(canvas);
				canvas.restore();
			}
		}
		// Lines above and below the middle row
		float top = centerY - rowHeight / 2f;
		float bottom = centerY + rowHeight / 2f;
		canvas.drawLine(left, top, left + width, top, linePaint);
		canvas.drawLine(left, bottom, left + width, bottom, linePaint);
	}

	private View getItemView(int index, int width, int rowHeight) {
		View view = itemViews.get(index);
		if (view == null) {
			View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
			view = viewAdapter.getItem(index, convertView, itemsParent);
			if (view == null) {
				return null;
			}
			// Each row gets exactly the content width and the row height, whatever sizes the
			// adapter's view asks for.
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, rowHeight);
			itemViews.put(index, view);
		}
		return view;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for the down event means no further events of this gesture arrive.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Catching a moving wheel stops it where it is
			stopScroller();
			downY = lastY = event.getY();
			isDragging = false;
			ViewParent parent = getParent();
			if (parent != null) {
				// Keeps a scrolling parent from taking the vertical moves.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			// Dragging starts only past touchSlop, so a tap doesn't move the wheel.
			if (!isDragging && Math.abs(y - downY) > touchSlop) {
				isDragging = true;
				// Measuring from downY applies the slop distance too, so the wheel doesn't lag the
				// finger.
				lastY = downY;
				startScrolling(true);
			}
			if (isDragging) {
				// A finger moving up raises position: with 100 px rows, moving from y 500 to 350
				// adds 1.5 items.
				setPosition(position + (lastY - y) / getItemHeight());
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Pixels per second, capped at the system maximum.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			float velocity = velocityTracker.getYVelocity();
			if (isDragging && Math.abs(velocity) > minFlingVelocity) {
				fling(velocity);
			} else if (isScrolling) {
				snap();
			}
			releaseTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isScrolling) {
				snap();
			}
			releaseTouch();
			break;
		default:
			break;
		}
		return true;
	}

	private void releaseTouch() {
		isDragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			// Cleared so the next gesture obtains a new tracker.
			velocityTracker = null;
		}
	}

	private void startScrolling(boolean notify) {
		// Only the first call of a scroll takes effect; later ones keep its start item and notify
		// flag.
		if (!isScrolling) {
			isScrolling = true;
			notifyScroll = notify;
			scrollStartItem = currentItem;
			changingItem = currentItem;
		}
	}

	// Moves the middle line, clamped to the first and last item
	private void setPosition(float newPosition) {
		// With no items the range collapses and position becomes 0.
		position = Math.max(0, Math.min(getItemsCount() - 1, newPosition));
		int item = Math.round(position);
		// Only a change of the rounded middle item is reported: going from 2.4 to 2.6 sends
		// onChanging(start, 3) once.
		if (isScrolling && item != changingItem) {
			changingItem = item;
			if (notifyScroll) {
				for (OnWheelChangedListener listener : copyListeners()) {
					listener.onChanging(this, scrollStartItem, item);
				}
			}
		}
		invalidate();
	}

	private void fling(float velocity) {
		int rowHeight = getItemHeight();
		isFlinging = true;
		// Velocity is negated because a downward swipe (positive) must lower the offset; the
		// Scroller stops at the first and last rows in pixels.
		scroller.fling(0, Math.round(position * rowHeight), 0, (int) -velocity,
				0, 0, 0, (getItemsCount() - 1) * rowHeight);
		handler.postDelayed(scrollStep, FRAME_DELAY);
	}

	// Scrolls to the nearest item
	private void snap() {
		int rowHeight = getItemHeight();
		int startY = Math.round(position * rowHeight);
		// Position 2.4 with 100 px rows scrolls from 240 by -40 to 200.
		int dy = Math.round(position) * rowHeight - startY;
		// Already on an item: no animation, just finish.
		if (dy == 0) {
			finishScrolling();
			return;
		}
		isFlinging = false;
		scroller.startScroll(0, startY, 0, dy, SNAP_DURATION);
		handler.postDelayed(scrollStep, FRAME_DELAY);
	}

	private void finishScrolling() {
		if (!isScrolling) {
			return;
		}
		isScrolling = false;
		// Rounds and clamps the final position to a valid index, then reports it with the scroll's
		// start item.
		currentItem = Math.max(0, Math.min(getItemsCount() - 1, Math.round(position)));
		position = currentItem;
		invalidate();
		if (notifyScroll) {
			for (OnWheelChangedListener listener : copyListeners()) {
				listener.onChanged(this, scrollStartItem, currentItem);
			}
		}
	}

	private void stopScroller() {
		handler.removeCallbacks(scrollStep);
		// Stops the Scroller where it is; removing the posted step keeps anything from moving
		// position afterwards.
		scroller.forceFinished(true);
		isFlinging = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopScroller();
		// A scroll in progress when the view detaches still settles on the nearest item and
		// reports onChanged.
		finishScrolling();
	}

	// A copy, so a listener may add listeners while being called
	private List<OnWheelChangedListener> copyListeners() {
		return new ArrayList<OnWheelChangedListener>(changingListeners);
	}
}
