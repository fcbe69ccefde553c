/*
 * Stand-in for the WeChat SDK, which can't be had here: a plain API object. handleIntent hands
 * the request in an intent (extras EXTRA_TYPE and EXTRA_TRANSACTION) to the handler; what the app
 * sends to WeChat is recorded in SENT, newest last, for a test to read.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
	public static final String EXTRA_TYPE = "wx_command_type";
	public static final String EXTRA_TRANSACTION = "wx_transaction";
	/** Requests and answers sent to WeChat. */
	public static final List<Object> SENT = Collections.synchronizedList(new ArrayList<Object>());

	public static IWXAPI createWXAPI(Context context, final String appId, boolean check) {
		return new IWXAPI() {
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent.getExtras();
				if (extras == null || !extras.containsKey(EXTRA_TYPE)) {
					return false;
				}
				final int type = extras.getInt(EXTRA_TYPE);
				if (type == GetMessageFromWX.TYPE) {
					handler.onReq(new GetMessageFromWX.Req(extras));
					return true;
				}
				// any other request is handed on as it came
				BaseReq other = new BaseReq() {
					public int getType() {
						return type;
					}
				};
				other.fromBundle(extras);
				handler.onReq(other);
				return true;
			}

			public boolean sendReq(BaseReq req) {
				return SENT.add(req);
			}

			public boolean sendResp(BaseResp resp) {
				return SENT.add(resp);
			}
		};
	}
}
