/*
 * A stand-in for the WeChat SDK's WXMediaMessage: the WeChat SDK is not part of this tree.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.Util;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap bitmap) {
		thumbData = Util.bmpToByteArray(bitmap, false);
	}

	public interface IMediaObject {
	}
}
