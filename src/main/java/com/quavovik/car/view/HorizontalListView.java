/*
 * Each layout pass moves all current children to a recycle pool, measures every adapter item once
 * to cache its width, and clamps the scroll offset. It then rebuilds only the children whose
 * horizontal span overlaps the view. Drags set the offset directly through scrollTo. Flings hand
 * the offset to a Scroller that onLayout polls, reposting requestLayout until the fling ends. A
 * data change drops the width cache so the next pass measures again; an invalidation or a new
 * adapter also returns the offset to 0.
 */
package com.quavovik.car.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its items out in one row and scrolls horizontally by drag and fling.
 * scrollTo(x) scrolls to an absolute x offset; a tap calls the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/** Current scroll offset in px. */
	private int mCurrentX;
	/** Adapter position of the first child. */
	private int mFirstPosition;
	/**
	 * Cached measured width of each adapter item, in adapter order. Null means the next onLayout
	 * must measure every item again.
	 */
	private int[] mItemWidths;
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only the width cache is reset, so the scroll position is kept and clamped against
			// the new content on the next pass.
			mItemWidths = null;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mItemWidths = null;
			mCurrentX = 0;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling, so a touch holds the list in place.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so adding it moves the content
				// left; clamping happens in onLayout.
				scrollTo(mCurrentX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling, with negative velocityX, must
				// increase the offset. The range is 0 to getMaxX(), which has no bound until
				// widths are cached.
				mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, getMaxX(), 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Only x is compared. Children are attached in adapter order, so child index i
					// maps to position mFirstPosition + i.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mItemWidths = null;
		mCurrentX = 0;
		mRecycled.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Scrolls so that the content's x offset is x px (clamped to the content).
	 */
	public void scrollTo(int x) {
		mScroller.forceFinished(true);
		mCurrentX = x;
		requestLayout();
	}

	private int getMaxX() {
		if (mItemWidths == null) {
			return Integer.MAX_VALUE;
		}
		int total = 0;
		for (int w : mItemWidths) {
			total += w;
		}
		// Total content width minus the visible width, never negative. For example, items of 100,
		// 150 and 200 px in a 300 px view without padding give 150.
		return Math.max(0, total - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector gets every event after the children, so scrolling still works when a child
		// consumed the event.
		return mGesture.onTouchEvent(ev) || handled;
	}

	private View obtainView(int position) {
		View convert = null;
		// Recycled views are reused only when the adapter has a single view type, since the pool
		// does not record which type each view was made for.
		if (mAdapter.getViewTypeCount() == 1 && !mRecycled.isEmpty()) {
			convert = mRecycled.removeFirst();
		}
		View child = mAdapter.getView(position, convert, this);
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(lp);
		}
		// Before the first layout getHeight() is 0, so the child is then measured without a height
		// limit.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec;
		if (lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (lp.height == LayoutParams.MATCH_PARENT && height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
		return child;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			// With a non-exact height, only the first item is measured, and its natural height
			// plus padding becomes the list's height.
			View first = mAdapter.getView(0, null, this);
			first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			// All old children go to the pool before the rebuild. The pool is cleared at the end
			// of the pass, so views not reused here are dropped.
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		// Measuring costs one getView per item; the views made here go to the pool for reuse
		// below.
		if (mItemWidths == null || mItemWidths.length != count) {
			mItemWidths = new int[count];
			for (int i = 0; i < count; i++) {
				View child = obtainView(i);
				mItemWidths[i] = child.getMeasuredWidth();
				mRecycled.add(child);
			}
		}
		// computeScrollOffset moves the fling to the current time and reports whether it is still
		// running.
		boolean scrolling = mScroller.computeScrollOffset();
		if (scrolling) {
			mCurrentX = mScroller.getCurrX();
		}
		// Clamping runs every pass, so an offset from scrollTo or a fling that lies outside the
		// content is corrected here.
		mCurrentX = Math.max(0, Math.min(mCurrentX, getMaxX()));

		int width = getWidth();
		int x = getPaddingLeft() - mCurrentX;
		mFirstPosition = -1;
		for (int i = 0; i < count; i++) {
			int w = mItemWidths[i];
			// Only items overlapping 0 to width are attached. For example, with widths 100, 150
			// and 200, offset 120, width 300 and no padding, item 0 spans -120 to -20 and is
			// skipped. Items 1 and 2 span -20 to 130 and 130 to 330 and are shown, so
			// mFirstPosition becomes 1.
			if (x + w > 0 && x < width) {
				if (mFirstPosition < 0) {
					mFirstPosition = i;
				}
				View child = obtainView(i);
				addViewInLayout(child, -1, child.getLayoutParams(), true);
				int childTop = getPaddingTop();
				child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			}
			x += w;
		}
		mRecycled.clear();
		if (scrolling && !mScroller.isFinished()) {
			// Posting rather than calling requestLayout inside onLayout lets the current pass
			// finish; the next pass then reads the next fling position.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}
}
