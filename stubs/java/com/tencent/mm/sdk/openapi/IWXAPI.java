/* Stand-in for the WeChat SDK's API object. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);

	boolean sendResp(BaseResp resp);
}
