/* Stand-in for the WeChat SDK's answer: its error code (0: done) and the request's transaction. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public int errCode = 0;
	public String transaction;

	public abstract int getType();
}
