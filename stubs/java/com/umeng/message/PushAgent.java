/* Stand-in for Umeng push: keeps only whether push is enabled. */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent sInstance;
	private boolean mEnabled = false;

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void enable() {
		mEnabled = true;
	}
}
