/* Stand-in for the Baidu Map SDK's UiSettings: remembers the switches the app sets; no compass is drawn. */
package com.baidu.mapapi.map;

public class UiSettings {
	private boolean compassEnabled;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
