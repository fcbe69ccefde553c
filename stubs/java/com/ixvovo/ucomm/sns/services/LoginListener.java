/* Stand-in for the share library's sign-in services: told how a sign-in ended. */
package com.ixvovo.ucomm.sns.services;

import org.scribe.model.Token;

public interface LoginListener {
	void onSuccess(Token accessToken);

	void onFail(String msg);

	void onCancel();
}
