/*
 * Stand-in for the WeChat SDK's IWXAPI: the app's link to the WeChat client.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
