/*
 * Stand-in for the Baidu Map SDK's MapView: a plain view group; no map tiles are drawn.
 * Child 0 is a ZoomControls and child 1 a logo image, as in the SDK; markers are clickable
 * ImageViews (tagged with their Marker) placed by a Web-Mercator projection around the map centre.
 * A tap on the empty map reports the tapped point to the map-click listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

/**
 * Stands in for the SDK's map as a frame layout: markers become image views placed in onLayout,
 * and a short tap is turned back into coordinates. Unlike the SDK, it draws no tiles or non-marker
 * overlays, drags do not pan, and the zoom buttons change nothing.
 */
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private float downX, downY;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(0xFFF2EFE9);
		ZoomControls zoom = new ZoomControls(context);
		addView(zoom, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				android.view.Gravity.BOTTOM | android.view.Gravity.END));
		ImageView logo = new ImageView(context);
		logo.setContentDescription("Baidu logo");
		addView(logo, 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				android.view.Gravity.BOTTOM | android.view.Gravity.START));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty here, whereas the SDK's MapView ties its map engine to these lifecycle calls.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	void showOverlay(Overlay overlay) {
		if (!(overlay instanceof Marker) || overlay.view != null) {
			return;
		}
		final Marker marker = (Marker) overlay;
		ImageView image = new ImageView(getContext());
		if (marker.icon.bitmap != null) {
			image.setImageBitmap(marker.icon.bitmap);
		} else {
			image.setImageResource(marker.icon.resId);
		}
		image.setTag(marker);
		image.setZ(marker.zIndex);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.markerClicked(marker);
			}
		});
		marker.view = image;
		addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void hideOverlay(Overlay overlay) {
		if (overlay.view != null) {
			removeView(overlay.view);
			overlay.view = null;
		}
	}

	/** Pixels per degree of longitude at the current zoom (256-pixel tiles). */
	private double scale() {
		return 256 * Math.pow(2, map.getMapStatus().zoom) / 360.0;
	}

	private static double mercator(double lat) {
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		LatLng centre = map.getMapStatus().target;
		double scale = scale();
		int cx = (right - left) / 2, cy = (bottom - top) / 2;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getTag() instanceof Marker) {
				LatLng p = ((Marker) child.getTag()).getPosition();
				int x = cx + (int) Math.round((p.longitude - centre.longitude) * scale);
				int y = cy - (int) Math.round((mercator(p.latitude) - mercator(centre.latitude)) * scale);
				int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
				// anchored at the bottom centre of the icon
				child.layout(x - w / 2, y - h, x - w / 2 + w, y);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				LatLng centre = map.getMapStatus().target;
				double scale = scale();
				double lon = centre.longitude + (event.getX() - getWidth() / 2.0) / scale;
				double merc = mercator(centre.latitude) - (event.getY() - getHeight() / 2.0) / scale;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.toRadians(merc))));
				map.mapClicked(new LatLng(lat, lon));
			}
			return true;
		default:
			return true;
		}
	}
}
