/*
 * Stand-in for the Baidu Location SDK's LocationClient: a device stand-in that reports a fixed position
 * on the main thread after start(), and again every scan span (>= 1000 ms) until stop().
 * The position is System.getProperty("car.location") "lat,lon", or else the first row of the place table.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation fix = currentFix();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(fix);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	static BDLocation currentFix() {
		String prop = System.getProperty("car.location");
		if (prop != null) {
			String[] parts = prop.split(",");
			if (parts.length == 2) {
				try {
					// Radius is fixed at 30 m, where the SDK reports each fix's accuracy.
					return new BDLocation(Double.parseDouble(parts[0].trim()),
							Double.parseDouble(parts[1].trim()), 30f);
				} catch (NumberFormatException e) {
					// fall back to the place table
				}
			}
		}
		PlaceTable.Place first = PlaceTable.all().get(0);
		return new BDLocation(first.latitude, first.longitude, 30f);
	}
}
