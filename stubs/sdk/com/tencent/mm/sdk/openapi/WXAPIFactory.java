/* Stand-in for the WeChat SDK's WXAPIFactory: hands out an IWXAPI for a device without WeChat (registration succeeds, nothing is ever sent). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	/** For tests: the last request sent through any IWXAPI. */
	public static volatile BaseReq lastReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				// Always false here, whereas the library returns true when WeChat takes the
				// request.
				return false;
			}
		};
	}
}
