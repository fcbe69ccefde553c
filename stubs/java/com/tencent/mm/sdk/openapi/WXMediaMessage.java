/* Stand-in for the WeChat SDK's message: a picture object and its small thumbnail. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXImageObject mediaObject;
	public byte[] thumbData;

	public WXMediaMessage(WXImageObject object) {
		mediaObject = object;
	}
}
