/* Stand-in for the Baidu Location SDK's BDLocation: one location fix. */
package com.baidu.location;

public class BDLocation {
	/** The SDK's "network location succeeded" type. */
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * Fixed at 161; the SDK varies it per fix.
	 */
	public int getLocType() {
		return TypeNetWorkLocation;
	}
}
