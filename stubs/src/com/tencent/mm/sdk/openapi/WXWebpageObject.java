/*
 * A stand-in for the WeChat SDK's WXWebpageObject: the WeChat SDK is not part of this tree.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
