/*
 * Stand-in for the Baidu Map SDK's BaiduMap: keeps the map status, overlays and listeners of a MapView.
 * Overlays may be added or cleared from any thread; their views change on the main thread.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one map view's status, overlays and listeners in memory; unlike the SDK's BaiduMap it has
 * no map engine, so a status change only relays out the MapView and overlays only add or remove
 * its child views, on the main thread.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView mapView;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();
	private volatile MapStatus status = new MapStatus(new LatLng(39.908722, 116.397499), 12f);
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private boolean myLocationEnabled;
	private MyLocationData locationData;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/**
	 * Only stored here, whereas the SDK draws a location layer; the stub shows nothing for it.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		onMain(new Runnable() {
			@Override
			public void run() {
				mapView.requestLayout();
			}
		});
	}

	/** No animation: the new status applies at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		final Overlay overlay = options.newOverlay();
		overlay.map = this;
		synchronized (overlays) {
			overlays.add(overlay);
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				if (!overlay.removed) {
					mapView.showOverlay(overlay);
				}
			}
		});
		return overlay;
	}

	public void clear() {
		final List<Overlay> old;
		synchronized (overlays) {
			old = new ArrayList<Overlay>(overlays);
			overlays.clear();
		}
		for (Overlay o : old) {
			o.removed = true;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				for (Overlay o : old) {
					mapView.hideOverlay(o);
				}
			}
		});
	}

	void removeOverlay(final Overlay overlay) {
		synchronized (overlays) {
			overlays.remove(overlay);
		}
		overlay.removed = true;
		onMain(new Runnable() {
			@Override
			public void run() {
				mapView.hideOverlay(overlay);
			}
		});
	}

	void markerClicked(Marker marker) {
		if (markerClickListener != null) {
			markerClickListener.onMarkerClick(marker);
		}
	}

	void mapClicked(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	private void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			main.post(r);
		}
	}
}
