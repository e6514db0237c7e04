/*
 * A stand-in for the WeChat SDK's WXAPIFactory: the WeChat SDK is not part of this tree. The api it
 * makes takes any app id, finds WeChat installed only when its package (com.tencent.mm) is, and
 * keeps the last request it was given instead of handing it to WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI(context);
	}

	public static class WXAPI implements IWXAPI {
		private Context context;
		public SendMessageToWX.Req lastReq;

		WXAPI(Context context) {
			this.context = context;
		}

		public boolean registerApp(String appId) {
			return true;
		}

		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		public boolean sendReq(SendMessageToWX.Req req) {
			lastReq = req;
			return true;
		}
	}
}
