package com.quavovik.car.view.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that tells PullToRefreshLayout whether it sits at its top or its end.
 */
public class PullableListView extends ListView {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * True when the list is empty or its first item is fully shown at the top.
	 */
	public boolean canPullDown() {
		// An empty list counts as both at top and at end, so it can be pulled either way.
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		// Child 0 is the first visible position. A top at or below the padding means it is not
		// partly scrolled off.
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
	}

	/**
	 * True when the list is empty or its last item is fully shown at the bottom.
	 */
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		if (getLastVisiblePosition() != getCount() - 1) {
			return false;
		}
		// The child index is the position minus the first visible one: with positions 10..14
		// shown, the last is child 4.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return last != null && last.getBottom() <= getHeight() - getPaddingBottom();
	}
}
