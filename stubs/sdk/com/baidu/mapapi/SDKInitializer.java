/* Stand-in for the Baidu Map SDK's SDKInitializer: nothing to initialise, the stand-in map needs no engine. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private SDKInitializer() {
	}

	public static void initialize(Context context) {
	}
}
