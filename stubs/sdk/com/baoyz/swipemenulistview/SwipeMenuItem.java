/* Stand-in for the SwipeMenuListView library's SwipeMenuItem: background, width and icon of one menu button. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	private final Context context;
	Drawable background;
	Drawable icon;
	int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	/** A drawable or colour resource. */
	public void setBackground(int resId) {
		this.background = context.getDrawable(resId);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int resId) {
		this.icon = context.getDrawable(resId);
	}
}
