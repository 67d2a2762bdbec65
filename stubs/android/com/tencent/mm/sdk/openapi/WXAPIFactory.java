/*
 * Stand-in for the WeChat SDK's WXAPIFactory. The IWXAPI it makes never reaches a WeChat client:
 * sendReq logs the request and accepts it when it carries a message.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private String registered;

			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			public boolean sendReq(BaseReq req) {
				if (registered == null || !(req instanceof SendMessageToWX.Req)
						|| ((SendMessageToWX.Req) req).message == null)
					return false;
				SendMessageToWX.Req r = (SendMessageToWX.Req) req;
				android.util.Log.i("WXAPI", "sendReq scene=" + r.scene + " title=" + r.message.title);
				return true;
			}
		};
	}
}
