/* Stand-in for the Baidu Map SDK's Overlay: something drawn on the map, with its extra-info bundle. */
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.View;

public abstract class Overlay {
	final int zIndex;
	BaiduMap map;
	volatile boolean removed;
	View view; // touched on the main thread only
	private Bundle extraInfo;

	Overlay(int zIndex) {
		this.zIndex = zIndex;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
		}
	}
}
