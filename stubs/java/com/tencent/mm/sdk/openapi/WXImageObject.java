/* Stand-in for the WeChat SDK's picture object: the picture's bytes. */
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
	public byte[] imageData;

	public WXImageObject(byte[] data) {
		imageData = data;
	}
}
