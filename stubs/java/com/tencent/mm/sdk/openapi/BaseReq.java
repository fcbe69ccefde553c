/* Stand-in for the WeChat SDK's request: the transaction that the answer must carry back. */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	public void fromBundle(Bundle bundle) {
		transaction = bundle.getString(WXAPIFactory.EXTRA_TRANSACTION);
	}
}
