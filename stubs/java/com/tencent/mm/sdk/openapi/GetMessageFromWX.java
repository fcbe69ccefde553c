/*
 * Stand-in for the WeChat SDK's "get message" exchange (type 3): WeChat asks the app for a
 * picture; the app answers with a message holding it.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class GetMessageFromWX {
	public static final int TYPE = 3;

	public static class Req extends BaseReq {
		public Req() {
		}

		public Req(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		public WXMediaMessage message;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
