package com.quavovik.car.view;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.quavovik.car.view.pullableview.PullableListView;

/**
 * Wraps a pullable child (a PullableListView, or any vertically scrolling view). Dragging down
 * while the child is at its top and releasing past a threshold calls onRefresh; dragging up while
 * the child is at its end and releasing past the threshold calls onLoadMore. refreshFinish and
 * loadmoreFinish move the content back.
 */
public class PullToRefreshLayout extends RelativeLayout {
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;
	/** The finger moves this many times farther than the content. */
	private static final float RESISTANCE = 2f;

	private OnRefreshListener mListener;
	private int state = INIT;
	/** Content offset: positive when pulled down, negative when pulled up. */
	private float offset;
	private float lastY;
	private boolean dragging;
	private final float threshold;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 60dp in pixels, e.g. 120px at density 2. Because of RESISTANCE the finger must travel
		// twice that, 240px, to reach it.
		threshold = 60 * context.getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Ends a refresh; SUCCEED or FAIL. Any thread.
	 */
	public void refreshFinish(int refreshResult) {
		finish(REFRESHING);
	}

	/**
	 * Ends a load-more; SUCCEED or FAIL. Any thread.
	 */
	public void loadmoreFinish(int refreshResult) {
		finish(LOADING);
	}

	private void finish(final int from) {
		// Callbacks may finish from a worker thread. The call is reposted to the UI thread, so
		// state and translation are only changed there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			post(new Runnable() {
				@Override
				public void run() {
					finish(from);
				}
			});
			return;
		}
		// Only the state being ended is cleared. A refreshFinish that arrives during a load-more
		// leaves LOADING and the content parked.
		if (state == from) {
			state = INIT;
		}
		// During a drag the offset stays with the finger, and release decides where it goes.
		if (state == INIT && !dragging) {
			setOffset(0);
		}
	}

	/** The view whose scroll position decides: the first scrolling descendant, else the first child. */
	private View getPullableView() {
		View found = findScrolling(this);
		if (found != null) {
			return found;
		}
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private static View findScrolling(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Depth-first in child order: the first AbsListView or ScrollView wins, even if it is
			// nested.
			if (child instanceof AbsListView || child instanceof ScrollView) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findScrolling((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private boolean canPullDown() {
		View view = getPullableView();
		if (view == null) {
			return false;
		}
		if (view instanceof PullableListView) {
			return ((PullableListView) view).canPullDown();
		}
		// canScrollVertically(-1) false means the view cannot scroll further up, so it is at its
		// top.
		return !view.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		View view = getPullableView();
		if (view == null) {
			return false;
		}
		if (view instanceof PullableListView) {
			return ((PullableListView) view).canPullUp();
		}
		return !view.canScrollVertically(1);
	}

	private void setOffset(float value) {
		offset = value;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(offset);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Halved by RESISTANCE: a 40px finger move shifts the content 20px.
			float dy = (ev.getY() - lastY) / RESISTANCE;
			// lastY is updated even when not pulling, so a pull that starts mid-gesture does not
			// jump by the distance already scrolled.
			lastY = ev.getY();
			// While refreshing or loading, moves go to the children and the offset stays parked.
			if (state != INIT) {
				break;
			}
			boolean pulling = false;
			// Once pulled, the content follows the finger both ways but stops at 0. A down pull
			// cannot cross into a pull up within one move.
			if (offset > 0 || (offset == 0 && dy > 0 && canPullDown())) {
				setOffset(Math.max(0, offset + dy));
				pulling = true;
			} else if (offset < 0 || (offset == 0 && dy < 0 && canPullUp())) {
				setOffset(Math.min(0, offset + dy));
				pulling = true;
			}
			if (pulling) {
				if (!dragging) {
					dragging = true;
					// The children get one CANCEL on the first pulling move and see no further
					// events of this gesture.
					cancelChildTouch(ev);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// UP or CANCEL of a pull is consumed, since the children were already cancelled.
			if (dragging) {
				dragging = false;
				release();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Tells the children the gesture is theirs no more, so the list neither scrolls nor clicks. */
	private void cancelChildTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		// super skips this class's pull handling, so the CANCEL reaches only the children. The
		// copy from obtain is recycled here.
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	private void release() {
		// State is set before the listener runs, so a refreshFinish called inside onRefresh
		// returns the content to 0 at once.
		if (offset >= threshold) {
			state = REFRESHING;
			setOffset(threshold);
			if (mListener != null) {
				mListener.onRefresh(this);
			}
		} else if (offset <= -threshold) {
			state = LOADING;
			setOffset(-threshold);
			if (mListener != null) {
				mListener.onLoadMore(this);
			}
		} else {
			// Released short of the threshold: the content snaps back with no callback.
			setOffset(0);
		}
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
