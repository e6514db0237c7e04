/*
 * A stand-in for the WeChat SDK's IWXAPI: the WeChat SDK is not part of this tree.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
