/*
 * Stand-in for the SwipeMenuListView library's SwipeMenuListView: a ListView whose rows open a menu
 * when swiped left by more than a quarter of the row width (or through smoothOpenMenu). The menu is a
 * strip of buttons laid over the right side of the row; tapping one calls the OnMenuItemClickListener
 * with the row position, the menu and the button index, then closes the menu unless the listener
 * returns true. Each row is wrapped in a frame that holds the adapter's view and the strip.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private int openPosition = INVALID_POSITION;
	private SwipeMenu openMenu;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openPosition = INVALID_POSITION;
		openMenu = null;
		super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
	}

	/** Opens the menu of the row at this position (closing any other), if the creator adds items. */
	public void smoothOpenMenu(int position) {
		if (menuCreator == null || position < 0 || position >= getCount()) {
			return;
		}
		SwipeMenu menu = new SwipeMenu(getContext());
		menuCreator.create(menu);
		if (menu.getMenuItems().isEmpty()) {
			return;
		}
		// The strip then appears at once with no slide animation, unlike the library, whose
		// smoothOpenMenu scrolls the row content aside to reveal the menu.
		smoothCloseMenu();
		openPosition = position;
		openMenu = menu;
		rebind(position);
	}

	/**
	 * This closes at once without the library's scroll-back animation.
	 */
	public void smoothCloseMenu() {
		int position = openPosition;
		openPosition = INVALID_POSITION;
		openMenu = null;
		rebind(position);
	}

	private void rebind(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (position != INVALID_POSITION && row instanceof Row) {
			((Row) row).bind(position);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			trackSwipe(ev);
			return super.onInterceptTouchEvent(ev);
		}
		return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN && trackSwipe(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Follows a gesture; true while it is a horizontal swipe that this view handles. */
	private boolean trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			downPosition = pointToPosition((int) downX, (int) downY);
			if (openPosition != INVALID_POSITION && downPosition != openPosition) {
				smoothCloseMenu();
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX, dy = ev.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!swiping && downPosition != INVALID_POSITION && Math.abs(dx) > slop
					&& Math.abs(dx) > Math.abs(dy)) {
				swiping = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return swiping;
		case MotionEvent.ACTION_UP:
			// The row does not follow the finger during the swipe, unlike the library, which
			// slides the row content with each move; here nothing on screen changes until the
			// finger lifts.
			if (!swiping) {
				return false;
			}
			swiping = false;
			float moved = ev.getX() - downX;
			View row = getChildAt(downPosition - getFirstVisiblePosition());
			float quarter = (row != null ? row.getWidth() : getWidth()) / 4f;
			// The library opens on a fling or when the drag passes half the menu width; this stub
			// ignores fling speed and compares the drag with a quarter of the row width.
			if (-moved > quarter) {
				smoothOpenMenu(downPosition);
			} else if (moved > quarter && downPosition == openPosition) {
				smoothCloseMenu();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			boolean was = swiping;
			swiping = false;
			return was;
		default:
			return swiping;
		}
	}

	/** A list row: the adapter's view with the (usually hidden) menu strip over its right side. */
	private class Row extends FrameLayout {
		View content;
		final LinearLayout strip;
		int position;

		Row(Context context) {
			super(context);
			strip = new LinearLayout(context);
			strip.setOrientation(LinearLayout.HORIZONTAL);
			strip.setVisibility(GONE);
			addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
					Gravity.END));
		}

		/** The row keeps the height of the adapter's view; the strip is fitted to it. */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (content != null && strip.getVisibility() == VISIBLE) {
				int height = content.getMeasuredHeight();
				strip.measure(MeasureSpec.makeMeasureSpec(strip.getMeasuredWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				setMeasuredDimension(getMeasuredWidth(), height);
			}
		}

		void setContent(View view) {
			if (view == content) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			content = view;
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
			addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		}

		void bind(int position) {
			this.position = position;
			strip.removeAllViews();
			if (position != openPosition || openMenu == null) {
				strip.setVisibility(GONE);
				return;
			}
			final SwipeMenu menu = openMenu;
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setBackground(item.background);
				button.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
				button.setContentDescription("menu item " + i);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean keepOpen = menuItemClickListener != null
								&& menuItemClickListener.onMenuItemClick(Row.this.position, menu, index);
						if (!keepOpen) {
							smoothCloseMenu();
						}
					}
				});
				int width = item.width > 0 ? item.width : LinearLayout.LayoutParams.WRAP_CONTENT;
				strip.addView(button, new LinearLayout.LayoutParams(width,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			strip.setVisibility(VISIBLE);
		}
	}

	/** Hands each adapter view to the list inside a Row. */
	private class RowAdapter implements WrapperListAdapter {
		private final ListAdapter inner;

		RowAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return inner;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
			row.setContent(inner.getView(position, row.content, parent));
			row.bind(position);
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return inner.isEmpty();
		}
	}
}
