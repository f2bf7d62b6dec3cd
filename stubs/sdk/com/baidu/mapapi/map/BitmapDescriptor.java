/* Stand-in for the Baidu Map SDK's BitmapDescriptor: a marker image, kept as a bitmap or as a drawable resource id. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	final Bitmap bitmap;
	final int resId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		this.bitmap = bitmap;
		this.resId = resId;
	}
}
