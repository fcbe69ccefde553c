/* Stand-in for the ad SDK's log helper. */
package com.belroto.utils.comm.utils;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "ZXF_ADSDK_TAG";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
