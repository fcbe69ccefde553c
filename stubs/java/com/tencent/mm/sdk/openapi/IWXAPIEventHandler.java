/* Stand-in for the WeChat SDK: hears the requests and answers that WeChat hands the app. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
