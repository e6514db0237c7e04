/*
 * A stand-in for the WeChat SDK's WXImageObject: the WeChat SDK is not part of this tree.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imageUrl;
}
