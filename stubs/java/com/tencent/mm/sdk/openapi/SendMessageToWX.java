/* Stand-in for the WeChat SDK's "send message" request (type 2), to a chat or to Moments. */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static final int TYPE = 2;

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public WXMediaMessage message;
		public int scene = WXSceneSession;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
